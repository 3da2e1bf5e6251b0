/*
 * Tests MapImpl's map screen and geocoding against HuaweiMap and GeocoderShadow. showMap plays the
 * platform: MapImpl.show starts an intent with operation number 9, and the test builds the
 * activity from that intent. It then idles the main looper, so the camera-move listener posted by
 * HuaweiMap runs and can cap the zoom.
 */
package com.e1c.mobile.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.e1c.mobile.App;
import com.e1c.mobile.Engine;
import com.e1c.mobile.GeocoderShadow;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.model.CameraPosition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	private App app;

	@Before
	public void startPlatform() {
		Engine.calls.clear();
		// The shadow's places are static, so each test starts with none.
		GeocoderShadow.places.clear();
		app = Robolectric.buildActivity(App.class).setup().get();
	}

	private MapImpl showMap(String[] titles, double[] coords) {
		MapImpl.show(app, 9, titles, coords);
		MapImpl map = Robolectric.buildActivity(MapImpl.class, shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return map;
	}

	@Test
	public void mapShowsMarkersCapsZoomAndReportsFinish() {
		MapImpl activity = showMap(new String[]{"Office"}, new double[]{55.8, 37.6});

		assertEquals("Office", activity.map.markers.get(0).getTitle());
		assertEquals(37.6, activity.map.markers.get(0).getPosition().longitude, 0);
		CameraPosition camera = activity.map.getCameraPosition();
		// CameraUpdateFactory gives zoom 21 for a single point, and the listener lowers it to 17.
		assertEquals(17f, camera.zoom, 0);
		assertEquals(55.8, camera.target.latitude, 1e-9);

		// The limiter has removed itself: a later zoom stays.
		activity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(camera.target, 19));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(19f, activity.map.getCameraPosition().zoom, 0);

		activity.finish();
		// Closing the screen reports operation number 9 to the engine.
		assertEquals(List.of("NativeOnFinish(9)"), Engine.calls);
	}

	@Test
	public void cameraFitsPositionsFarApartBelowCap() {
		MapImpl activity = showMap(new String[]{"A", "B", "C"}, new double[]{50, 30, 60, 40, 55, 35});

		assertEquals(3, activity.map.markers.size());
		CameraPosition camera = activity.map.getCameraPosition();
		// Spans of 10 degrees give zoom log2(360 / 10), about 5.17, which is under the cap, so it
		// stays; the centre lies midway, at 55 and 35.
		assertTrue(camera.zoom < 17);
		assertEquals(55, camera.target.latitude, 1e-9);
		assertEquals(35, camera.target.longitude, 1e-9);
	}

	@Test
	public void geocodingGivesFirstMatchOrNull() {
		// With no places, getGeoCoder gives null.
		assertNull(MapImpl.getGeoCoder(app));
		Address office = new Address(Locale.US);
		office.setFeatureName("Office");
		office.setAddressLine(0, "1 Main Street, Moscow");
		office.setLatitude(55.8);
		office.setLongitude(37.6);
		Address store = new Address(Locale.US);
		store.setAddressLine(0, "5 Market Square, Tver");
		store.setLatitude(56.9);
		store.setLongitude(35.9);
		GeocoderShadow.places.addAll(List.of(office, store));
		Geocoder geocoder = MapImpl.getGeoCoder(app);

		// The point lies about 0.1 degree from store and more than 1 degree from office, and store
		// comes back.
		assertEquals(store, MapImpl.getAddressByLocation(geocoder, 56.8, 36.0));
		assertEquals(office, MapImpl.getLocationByAddress(geocoder, "Moscow"));
		// An address with no match gives null.
		assertNull(MapImpl.getLocationByAddress(geocoder, "Paris"));
	}
}
