/*
 * Runs the HMS module end to end under Robolectric and prints each result. It first sets up an App
 * activity with fine-location permission, an installed HMS Core package and one geocoder place,
 * then calls each entry point the platform would use. Geofence calls go through one GeofenceTools
 * bound to operation number 7, and the map goes through MapImpl with number 9. Every call the
 * module makes back to the engine gathers in Engine.calls and is printed last. The setup matters:
 * without the permission the geofence requests fail, and without the HMS Core package
 * checkServices gives false and getPushToken gives null.
 */
package com.e1c.mobile.huawei;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.e1c.mobile.App;
import com.e1c.mobile.Engine;
import com.e1c.mobile.GeocoderShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The start: plays the platform's part under Robolectric, calling each job that the platform
 * starts, and prints what comes back and what the engine stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformExample {
	@Test
	public void run() {
		App app = Robolectric.buildActivity(App.class).setup().get();
		shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The device has HMS Core installed, and its geocoding service knows one place.
		PackageInfo hmsCore = new PackageInfo();
		hmsCore.packageName = "com.huawei.hwid";
		shadowOf(app.getPackageManager()).installPackage(hmsCore);
		Address office = new Address(Locale.US);
		office.setFeatureName("Head office");
		office.setAddressLine(0, "1 Dmitrovskoye Highway, Moscow");
		office.setLatitude(55.80);
		office.setLongitude(37.58);
		// GeocoderShadow answers geocoding from this list, and MapImpl.getGeoCoder gives null
		// while the list is empty.
		GeocoderShadow.places.add(office);

		print("10 checkServices", Utils.checkServices(app));

		GeofenceTools tools = new GeofenceTools(app, 7);
		// Sends nothing to the engine. Two fit because the limit is 100 regions in all.
		print("1 checkRegionsAddingPossibility(2)", tools.checkRegionsAddingPossibility(2));
		tools.addMonitoredRegion("office", 55.80, 37.58, 150, "door 3", "Office", "crm");
		tools.addMonitoredRegion("store", 55.75, 37.62, 300, "", "central store", "crm");
		print("2 getMonitoredRegions(crm)", regions(tools.getMonitoredRegions("crm")));
		print("2 getMonitoredRegion(office)", regions(GeofenceTools.getMonitoredRegion(app, "office")));
		tools.removeMonitoredRegion(new String[]{"store"});
		tools.removeMonitoredRegion(new String[]{"unknown"});
		tools.clearMonitoredRegions("crm");
		print("3 getMonitoredRegions(crm) after removal", regions(tools.getMonitoredRegions("crm")));

		MapImpl.show(app, 9, new String[]{"Office", "Store"}, new double[]{55.80, 37.58, 55.75, 37.62});
		Intent started = shadowOf(app).getNextStartedActivity();
		MapImpl map = Robolectric.buildActivity(MapImpl.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		print("6 markers", map.map.markers.size());
		// For the 0.05-degree latitude span, CameraUpdateFactory.newLatLngBounds gives zoom
		// log2(360 / 0.05), about 12.8, which is under the cap of 17; the centre is 55.775, 37.60.
		print("6 camera", map.map.getCameraPosition().target.latitude + ", " + map.map.getCameraPosition().target.longitude + " zoom " + map.map.getCameraPosition().zoom);
		map.finish();

		Geocoder geocoder = MapImpl.getGeoCoder(app);
		print("7 getAddressByLocation(55.8, 37.6)", MapImpl.getAddressByLocation(geocoder, 55.8, 37.6).getFeatureName());
		print("7 getLocationByAddress(Moscow)", MapImpl.getLocationByAddress(geocoder, "Moscow").getLatitude());

		print("8 getPushToken", DevicePushTokenGetter.getPushToken(app));
		print("8 hasPushToken", DevicePushTokenGetter.hasPushToken(app));

		Utils.showInputAppRate(app);
		print("11 started", shadowOf(app).getNextStartedActivityForResult().intent);

		// Holds NativeOnOperationFinished(7, ...) for each geofence change, false only for the
		// unknown id, and NativeOnFinish(9) from closing the map.
		print("engine received", Engine.calls);
	}

	/**
	 * An Object[] from getMonitoredRegions becomes the varargs array itself, while the single
	 * object from getMonitoredRegion is wrapped into a one-element array.
	 */
	private static String regions(Object... regions) {
		StringBuilder text = new StringBuilder("[");
		for (Object region : regions) {
			GeofenceTools.SimpleGeofence geofence = (GeofenceTools.SimpleGeofence) region;
			text.append(" ").append(geofence.getGeofenceID()).append(" \"").append(geofence.getGeofencePresentation()).append("\"");
		}
		return text.append(" ]").toString();
	}

	private static void print(String job, Object result) {
		System.out.println(job + ": " + result);
	}
}
