package com.huawei.hms.location;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for HMS's geofence request: the geofences to register. */
public class GeofenceRequest {
	final List<Geofence> geofences;

	GeofenceRequest(List<Geofence> geofences) {
		this.geofences = geofences;
	}

	public static class Builder {
		private final List<Geofence> geofences = new ArrayList<>();

		/** The initial conversions are not kept: the stand-in fires only when asked to. */
		public Builder setInitConversions(int conversions) {
			return this;
		}

		public Builder createGeofenceList(List<Geofence> list) {
			geofences.addAll(list);
			return this;
		}

		public GeofenceRequest build() {
			return new GeofenceRequest(geofences);
		}
	}
}
