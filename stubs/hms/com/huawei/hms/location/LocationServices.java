package com.huawei.hms.location;

import android.content.Context;

/** Stand-in for HMS's location entry point. */
public class LocationServices {
	public static GeofenceService getGeofenceService(Context context) {
		return new GeofenceService(context);
	}
}
