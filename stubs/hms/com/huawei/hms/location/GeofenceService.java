package com.huawei.hms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.huawei.hmf.tasks.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for HMS Core's geofence service: keeps the registered geofences by id, with the
 * PendingIntent of each, for the whole process, as the device's service does. Requests fail where
 * the app lacks the fine-location permission.
 */
public class GeofenceService {
	public static final Map<String, Geofence> registered = new HashMap<>();
	private static final Map<String, PendingIntent> intents = new HashMap<>();
	private final Context context;

	GeofenceService(Context context) {
		this.context = context.getApplicationContext();
	}

	private boolean permitted() {
		return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Checks only the fine-location permission and registers even where HMS Core is not installed,
	 * which the real service cannot do.
	 */
	public Task<Void> createGeofenceList(GeofenceRequest request, PendingIntent pendingIntent) {
		if (!permitted())
			return new Task<>(false);
		for (Geofence geofence : request.geofences) {
			registered.put(geofence.uniqueId, geofence);
			intents.put(geofence.uniqueId, pendingIntent);
		}
		return new Task<>(true);
	}

	public Task<Void> deleteGeofenceList(List<String> ids) {
		if (!permitted())
			return new Task<>(false);
		registered.keySet().removeAll(ids);
		intents.keySet().removeAll(ids);
		return new Task<>(true);
	}

	/** Plays the device crossing a registered geofence: sends its PendingIntent with the event. */
	public void fire(String id) throws PendingIntent.CanceledException {
		intents.get(id).send(context, 0, new Intent().putExtra(GeofenceData.IDS, new String[]{id}).putExtra(GeofenceData.ERROR, 0));
	}
}
