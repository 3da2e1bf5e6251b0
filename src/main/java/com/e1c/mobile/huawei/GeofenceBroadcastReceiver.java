/*
 * Turns a geofence event into notifications. For each geofence the event names, it reads the
 * region saved under that id in GEOFENCES_FILE and decodes it with GeofenceTools.decodeGeofence.
 * It then passes the region's presentation, id and owner key to Utils.showNotification as text,
 * data and base.
 */
package com.e1c.mobile.huawei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.location.Geofence;
import com.huawei.hms.location.GeofenceData;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the location service's geofence events through GeofenceTools.createPendingIntent and
 * shows each triggered geofence stored in GEOFENCES_FILE as a notification.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		GeofenceData event = GeofenceData.getDataFromIntent(intent);
		// A failed event posts nothing, not even for geofences it may name.
		if (event.isFailure())
			return;

		SharedPreferences preferences = context.getSharedPreferences(GeofenceTools.GEOFENCES_FILE, Context.MODE_PRIVATE);
		for (Geofence triggered : event.getConvertingGeofenceList()) {
			// Geofences that are not stored, or fail to decode, are skipped.
			GeofenceTools.SimpleGeofence geofence = GeofenceTools.decodeGeofence(preferences.getString(triggered.getUniqueId(), null));
			if (null == geofence)
				continue;

			// The platform reads the region back by its id with getMonitoredRegion.
			Map<String, String> dict = new HashMap<>();
			dict.put("text", geofence.getGeofencePresentation());
			dict.put("data", geofence.getGeofenceID());
			// Utils.showNotification passes base on as the owner, the first field of the engine's
			// NativeProcessNotification call.
			dict.put("base", geofence.ownerKey);
			Utils.showNotification(context, dict);
		}
	}
}
