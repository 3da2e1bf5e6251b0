package com.huawei.hms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for HMS's geofence event, read from the intent that GeofenceService.fire sends. An
 * intent without an event reads as a failure.
 */
public class GeofenceData {
	static final String IDS = "com.huawei.hms.location.geofence_ids";
	static final String ERROR = "com.huawei.hms.location.error_code";

	private final Intent intent;

	private GeofenceData(Intent intent) {
		this.intent = intent;
	}

	public static GeofenceData getDataFromIntent(Intent intent) {
		return new GeofenceData(intent);
	}

	public boolean isFailure() {
		return intent.getIntExtra(ERROR, -1) != 0;
	}

	public List<Geofence> getConvertingGeofenceList() {
		List<Geofence> list = new ArrayList<>();
		for (String id : intent.getStringArrayExtra(IDS)) {
			Geofence geofence = GeofenceService.registered.get(id);
			if (geofence != null)
				list.add(geofence);
		}
		return list;
	}
}
