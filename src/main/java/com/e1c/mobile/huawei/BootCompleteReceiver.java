/*
 * After the device boots, reads every geofence saved in the shared preferences file named by
 * GeofenceTools and registers them again with the HMS geofence service. It uses the pending intent
 * that GeofenceTools builds, so transitions reach the same receiver as regions added while the app
 * runs. Entries that fail to decode are skipped, and nothing is registered when none remain.
 */
package com.e1c.mobile.huawei;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.location.Geofence;
import com.huawei.hms.location.GeofenceRequest;
import com.huawei.hms.location.GeofenceService;
import com.huawei.hms.location.LocationServices;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class BootCompleteReceiver extends WakefulBroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			
			// Continues only when the HMS availability check returns 0; any other result skips
			// re-registration entirely.
			if(HuaweiApiAvailability.getInstance().isHuaweiMobileNoticeAvailable(context.getApplicationContext()) != 0) {
				return;
			}
	
			SharedPreferences preferences = context.getSharedPreferences(GeofenceTools.GEOFENCES_FILE, Context.MODE_PRIVATE);
			ArrayList<Geofence> geofences = new ArrayList<>();
		    
			Set<? extends Map.Entry<String, ?>> entries = preferences.getAll().entrySet();
			for (Map.Entry<String, ?> entry : entries) {
	
				GeofenceTools.SimpleGeofence geofence = GeofenceTools.decodeGeofence(preferences.getString(entry.getKey(), null));
				if (null == geofence)
					continue;
	
				geofences.add(new Geofence.Builder().setUniqueId(geofence.getGeofenceID())
				        .setRoundArea(geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius()).setValidContinueTime(-1L).setConversions(3).build());
			}
	
			// The service is called only for a non-empty list, so an empty or fully undecodable
			// preferences file sends no request.
			if (geofences.size() > 0) {
				final GeofenceService geofenceService = LocationServices.getGeofenceService(context);
				final GeofenceRequest request = new GeofenceRequest.Builder().setInitConversions(3).createGeofenceList(geofences).build();
				geofenceService.createGeofenceList(request, GeofenceTools.createPendingIntent(context));
			}
		}
	}
}
