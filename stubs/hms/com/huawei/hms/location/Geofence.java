package com.huawei.hms.location;

/** Stand-in for HMS's geofence: a round area with an id. */
public class Geofence {
	/**
	 * Unlike HMS's Geofence, an interface offering only getUniqueId, this stub exposes its id and
	 * round area as public fields.
	 */
	public final String uniqueId;
	public final double latitude;
	public final double longitude;
	public final float radius;

	Geofence(String uniqueId, double latitude, double longitude, float radius) {
		this.uniqueId = uniqueId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public static class Builder {
		private String uniqueId;
		private double latitude;
		private double longitude;
		private float radius;

		public Builder setUniqueId(String uniqueId) {
			this.uniqueId = uniqueId;
			return this;
		}

		public Builder setRoundArea(double latitude, double longitude, float radius) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			return this;
		}

		/** Validity and conversions are not kept: the stand-in never expires a geofence. */
		public Builder setValidContinueTime(long millis) {
			return this;
		}

		public Builder setConversions(int conversions) {
			return this;
		}

		public Geofence build() {
			return new Geofence(uniqueId, latitude, longitude, radius);
		}
	}
}
