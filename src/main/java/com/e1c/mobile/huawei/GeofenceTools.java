/*
 * Keeps the app's monitored geofence regions. Each region is a SimpleGeofence, stored with Java
 * serialization and Base64 under its id in a private preferences file, and also held in the
 * in-memory geofences list that the constructor loads. Adding sends a request to the HMS geofence
 * service with a shared broadcast pending intent and hands completion to GeofenceCompleteListener.
 * Removing deletes ids from the service and, on success, from both the list and the file. Results
 * of removals reach native code through NativeOnOperationFinished with the static nativeHandle.
 */
package com.e1c.mobile.huawei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.Keep;

import com.huawei.hms.location.Geofence;
import com.huawei.hms.location.GeofenceRequest;
import com.huawei.hms.location.GeofenceService;
import com.huawei.hms.location.LocationServices;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

class GeofenceTools {
	public static class SimpleGeofence implements Serializable {
		public final String geofenceID;
		public final double latitude;
		public final double longitude;
		public final float radius;
		public final String geofenceData;
		public final String geofencePresentation;
		public final String ownerKey;
		
		public SimpleGeofence(String id, double latitude, double longitude, float radius, String geofenceData, String geofencePresentation, String ownerKey) {
			this.geofenceID = id;
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			this.geofenceData = geofenceData;
			this.geofencePresentation = geofencePresentation;
			this.ownerKey = ownerKey;
		}

		@Keep
		public String getGeofenceID() { return geofenceID; }

		@Keep
		public String getGeofenceData() { return geofenceData; }

		@Keep
		public String getGeofencePresentation() { return geofencePresentation; }

		@Keep
		public double getLatitude() { return latitude; }
		
		@Keep
		public double getLongitude() { return longitude; }
		
		@Keep
		public float getRadius() { return radius; }
	}

	static final String GEOFENCES_FILE = "geofences.dat";

	/**
	 * Static and shared by every instance; each constructor call replaces it, so removal callbacks
	 * report to the pointer set most recently.
	 */
	public static long nativeHandle;

	public native static void NativeOnOperationFinished(long nativeHandle, boolean result);

	/**
	 * Request code 0 and the same explicit intent make every call yield the same PendingIntent,
	 * which FLAG_UPDATE_CURRENT updates. As a result, registrations from here and from the boot
	 * receiver all deliver to GeofenceBroadcastReceiver. From Android 12 a mutability flag is
	 * required.
	 */
	public static PendingIntent createPendingIntent(Context context) {
		Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flags |= PendingIntent.FLAG_MUTABLE;
		}
		return PendingIntent.getBroadcast(context, 0, intent, flags);
	}
	
	/**
	 * Reads the preferences file rather than the in-memory list, so no instance is needed; an
	 * unknown or undecodable id gives null.
	 */
	@Keep
	static public Object getMonitoredRegion(Context context, String id) {
		SharedPreferences preferences = context.getSharedPreferences(GeofenceTools.GEOFENCES_FILE, Context.MODE_PRIVATE);
		return decodeGeofence(preferences.getString(id, null));
		}
	
	/**
	 * Any exception during Base64 decoding or deserialization, including a value that is not a
	 * SimpleGeofence, is caught and gives null; callers skip such results.
	 */
	static public SimpleGeofence decodeGeofence(String encoded) {
		SimpleGeofence original = null;
		try {
			byte[] data = Base64.decode(encoded, Base64.DEFAULT);
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			original = (SimpleGeofence) ois.readObject();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return original;
	}
	
	public String encodeGeofence(SimpleGeofence geofence) {
		String result = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(geofence);
			oos.close();
			result = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public final SharedPreferences preferences;
	public final GeofenceService geofenceService;
	
	public final ArrayList<SimpleGeofence> geofences = new ArrayList<>();
	public ArrayList<SimpleGeofence> removedGeofences;
	public PendingIntent pendingIntent;
	public final Activity activity;
	public SimpleGeofence lastGeofence;

	@Keep
	public GeofenceTools(Activity a, long nativePointer) {
		activity = a;
		nativeHandle = nativePointer;
		
		geofenceService = LocationServices.getGeofenceService(activity);

		preferences = activity.getSharedPreferences(GEOFENCES_FILE, Context.MODE_PRIVATE);

		Set<? extends Map.Entry<String, ?>> entries = preferences.getAll().entrySet();
		for (Map.Entry<String, ?> entry : entries) {
			SimpleGeofence geofence = decodeGeofence(preferences.getString(entry.getKey(), null));
			// Entries that fail to decode stay in the file but are left out of the list.
			if (null != geofence)
				geofences.add(geofence);
		}
	}
	
	// At most 100 regions are monitored at the same time
	@Keep
	public boolean checkRegionsAddingPossibility(int numRegions) {
		// With 97 regions already stored, a request for 3 returns true and a request for 4 returns
		// false.
		return numRegions <= (100 - geofences.size());
	}

	@SuppressLint("ApplySharedPref")
	@Keep
	public void addMonitoredRegion(String id, double latitude, double longitude, double radius, String geofenceData, String geofencePresentation, String ownerKey) {
		// Kept in a field of this object, which is passed to the completion listener; a second
		// call before the first completes replaces it.
		lastGeofence = new SimpleGeofence(id, latitude, longitude, (float)radius, geofenceData, geofencePresentation, ownerKey);

		GeofenceRequest request = new GeofenceRequest.Builder().setInitConversions(3)
				.createGeofenceList(new ArrayList<Geofence>() {{
			        add(new Geofence.Builder().setUniqueId(lastGeofence.geofenceID)
			        .setRoundArea(lastGeofence.latitude, lastGeofence.longitude, lastGeofence.radius).setValidContinueTime(-1L).setConversions(3).build());
				}}).build();

		// Created once per instance and reused for later additions.
		if (null == pendingIntent) {
			pendingIntent = createPendingIntent(activity);
		}

		// Nothing in this method adds the region to the geofences list or the preferences file.
		geofenceService.createGeofenceList(request, pendingIntent)
				.addOnCompleteListener(new GeofenceCompleteListener(this));
	}

	@Keep
	public Object[] getMonitoredRegions(String ownerKey) {
		// Matches owner keys exactly, then sorts by presentation ignoring case, so "b" follows
		// "A". An owner with no regions gets an empty array.
		ArrayList<SimpleGeofence> ownerGeofences = new ArrayList<>();
		for (SimpleGeofence geofence : geofences) {
			if (geofence.ownerKey.contentEquals(ownerKey)) {
				ownerGeofences.add(geofence);
			}
		}

		Collections.sort(ownerGeofences, (a, b) ->
				a.getGeofencePresentation().compareToIgnoreCase(b.getGeofencePresentation()));

		SimpleGeofence[] result = new SimpleGeofence[ownerGeofences.size()];
        ownerGeofences.toArray(result);
		return result;
	}
	
	@Keep
	public void removeMonitoredRegion(String[] ids) {
		removedGeofences = new ArrayList<>();
		
		ArrayList<String> idsArray = new ArrayList<>();
		
		// An id that matches no stored region is dropped; if every id is unknown, removeGeofences
		// reports false to native code at once.
		for(String id : ids) {
			for(SimpleGeofence g : geofences) {
				if(id.contentEquals(g.getGeofenceID())) {
					idsArray.add(id);
					removedGeofences.add(g);
				}
			}
		}
		
		removeGeofences(idsArray);
	}
	
	@Keep
	public void clearMonitoredRegions(String ownerKey) {
		// Replaces removedGeofences with this call's matches; an owner with no regions leads to an
		// immediate false result.
		removedGeofences = new ArrayList<>();
		ArrayList<String> idsArray = new ArrayList<>();
		
		for(SimpleGeofence g : geofences)
			if(g.ownerKey.contentEquals(ownerKey)) {
				idsArray.add(g.getGeofenceID());
				removedGeofences.add(g);
			}

		removeGeofences(idsArray);
	}
	
	/**
	 * Native code is notified exactly once: false immediately when there are no IDs, otherwise
	 * with the service's result after it completes.
	 */
	public final void removeGeofences(ArrayList<String> ids) {
		if(ids.size() > 0) {
			// Captured locally because the next remove or clear call replaces removedGeofences,
			// possibly before this deletion completes.
			final ArrayList<SimpleGeofence> removed = removedGeofences;
			geofenceService.deleteGeofenceList(ids).addOnCompleteListener(task -> {
				if(task.isSuccessful()) {
					SharedPreferences.Editor edit = preferences.edit();
					int idx;
					// Uses the geofences of this remove or clear call; one already removed is skipped.
					for (SimpleGeofence geofence : removed) {
						idx = geofences.indexOf(geofence);
						edit.remove(geofence.getGeofenceID());
						if (idx >= 0)
							geofences.remove(idx);
					}
					edit.commit();
				}
				// Reached on failure too, so native code gets false and nothing local changes.
				NativeOnOperationFinished(nativeHandle, task.isSuccessful());
		    });
		} else {
			NativeOnOperationFinished(nativeHandle, false);
		}
	}
}
