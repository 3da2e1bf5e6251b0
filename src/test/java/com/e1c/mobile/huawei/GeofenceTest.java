/*
 * Tests GeofenceTools, BootCompleteReceiver and GeofenceBroadcastReceiver against HMS's
 * GeofenceService. Each test starts a fresh App with fine-location permission and a GeofenceTools
 * bound to operation number 7. It then checks the static GeofenceService.registered map, the
 * in-memory list tools.geofences, the GEOFENCES_FILE preferences and the calls recorded in
 * Engine.calls. Together the tests pin the rule that an add, removal or clear leaves all three
 * stores agreeing and reports its outcome once to the engine.
 */
package com.e1c.mobile.huawei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.e1c.mobile.App;
import com.e1c.mobile.Engine;
import com.huawei.hms.location.Geofence;
import com.huawei.hms.location.GeofenceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
	private App app;
	private GeofenceTools tools;

	@Before
	public void startPlatform() {
		// The registry and the call log are static and outlive a test, so each test starts by
		// emptying them.
		GeofenceService.registered.clear();
		Engine.calls.clear();
		app = Robolectric.buildActivity(App.class).setup().get();
		shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		tools = new GeofenceTools(app, 7);
	}

	private static List<String> ids(Object[] regions) {
		return Arrays.stream(regions).map(r -> ((GeofenceTools.SimpleGeofence) r).getGeofenceID()).toList();
	}

	@Test
	public void addRegistersKeepsAndSavesRegion() {
		assertTrue(tools.checkRegionsAddingPossibility(1));
		tools.addMonitoredRegion("office", 55.8, 37.6, 150, "door 3", "Office", "crm");

		Geofence registered = GeofenceService.registered.get("office");
		assertEquals(55.8, registered.latitude, 0);
		assertEquals(37.6, registered.longitude, 0);
		assertEquals(150f, registered.radius, 0);
		assertEquals("door 3", tools.geofences.get(0).getGeofenceData());
		GeofenceTools.SimpleGeofence saved = (GeofenceTools.SimpleGeofence) GeofenceTools.getMonitoredRegion(app, "office");
		assertEquals("Office", saved.getGeofencePresentation());
		assertEquals(List.of("NativeOnOperationFinished(7, true)"), Engine.calls);
	}

	@Test
	public void refusedAddKeepsNothing() {
		// With the permission gone GeofenceService refuses the request, and nothing is kept in
		// memory or preferences, so saving happens only after a successful registration.
		shadowOf(app.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		tools.addMonitoredRegion("office", 55.8, 37.6, 150, "", "Office", "crm");

		assertTrue(GeofenceService.registered.isEmpty());
		assertTrue(tools.geofences.isEmpty());
		assertNull(GeofenceTools.getMonitoredRegion(app, "office"));
	}

	@Test
	public void atMostHundredRegions() {
		for (int i = 0; i < 98; i++)
			tools.addMonitoredRegion("r" + i, 0, 0, 10, "", "r" + i, "crm");

		// 98 stored plus 2 makes 100, which still fits; plus 3 makes 101, which is refused.
		assertTrue(tools.checkRegionsAddingPossibility(2));
		assertFalse(tools.checkRegionsAddingPossibility(3));
	}

	@Test
	public void readsOwnersRegionsSortedAndReloaded() {
		tools.addMonitoredRegion("b", 0, 0, 10, "", "beta", "crm");
		tools.addMonitoredRegion("x", 0, 0, 10, "", "Alpha", "other");
		tools.addMonitoredRegion("a", 0, 0, 10, "", "Alpha", "crm");
		tools.addMonitoredRegion("c", 0, 0, 10, "", "Gamma", "crm");
		// A stored value that does not decode to a geofence, to check that readers skip it.
		app.getSharedPreferences(GeofenceTools.GEOFENCES_FILE, 0).edit().putString("broken", "bm90IGEgZ2VvZmVuY2U=").commit();

		// Only crm's regions come back, sorted rather than in the order b, a, c in which they were
		// added.
		assertEquals(List.of("a", "b", "c"), ids(tools.getMonitoredRegions("crm")));
		GeofenceTools reloaded = new GeofenceTools(app, 8);
		assertEquals(List.of("a", "b", "c"), ids(reloaded.getMonitoredRegions("crm")));
		// All four valid regions are reloaded from preferences whatever their owner, and the
		// broken entry is skipped.
		assertEquals(4, reloaded.geofences.size());
	}

	@Test
	public void removesFromServiceMemoryAndStorage() {
		tools.addMonitoredRegion("a", 0, 0, 10, "", "a", "crm");
		tools.addMonitoredRegion("b", 0, 0, 10, "", "b", "crm");
		tools.addMonitoredRegion("c", 0, 0, 10, "", "c", "other");
		Engine.calls.clear();

		// A duplicated id is removed once without failing; the remove and the clear each report
		// true once.
		tools.removeMonitoredRegion(new String[]{"a", "a"});
		tools.clearMonitoredRegions("crm");

		assertEquals(List.of("c"), List.copyOf(GeofenceService.registered.keySet()));
		assertEquals(List.of("c"), ids(tools.geofences.toArray()));
		assertArrayEquals(new String[]{"c"}, app.getSharedPreferences(GeofenceTools.GEOFENCES_FILE, 0).getAll().keySet().toArray());
		assertEquals(List.of("NativeOnOperationFinished(7, true)", "NativeOnOperationFinished(7, true)"), Engine.calls);
	}

	@Test
	public void removeWithoutMatchTellsFalseAndKeepsAll() {
		tools.addMonitoredRegion("a", 0, 0, 10, "", "a", "crm");
		Engine.calls.clear();

		tools.removeMonitoredRegion(new String[]{"z"});
		// An owner with no regions also reports false.
		tools.clearMonitoredRegions("nobody");

		assertEquals(1, tools.geofences.size());
		assertTrue(GeofenceService.registered.containsKey("a"));
		assertEquals(List.of("NativeOnOperationFinished(7, false)", "NativeOnOperationFinished(7, false)"), Engine.calls);
	}

	@Test
	public void bootRestoresStoredRegionsWhereHmsIsAvailable() {
		tools.addMonitoredRegion("a", 1, 2, 10, "", "a", "crm");
		app.getSharedPreferences(GeofenceTools.GEOFENCES_FILE, 0).edit().putString("broken", "bm90IGEgZ2VvZmVuY2U=").commit();
		// Emptying the registry plays a reboot, after which the device service holds no geofences.
		GeofenceService.registered.clear();
		BootCompleteReceiver receiver = new BootCompleteReceiver();

		// Without HMS Core the receiver restores nothing.
		receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(GeofenceService.registered.isEmpty());

		PackageInfo hmsCore = new PackageInfo();
		hmsCore.packageName = "com.huawei.hwid";
		shadowOf(app.getPackageManager()).installPackage(hmsCore);
		// The locked-boot broadcast restores nothing even with HMS Core present; only
		// ACTION_BOOT_COMPLETED does.
		receiver.onReceive(app, new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
		assertTrue(GeofenceService.registered.isEmpty());

		receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(List.of("a"), List.copyOf(GeofenceService.registered.keySet()));
		// The restored geofence keeps its stored coordinates, here longitude 2, and the broken
		// entry is skipped.
		assertEquals(2, GeofenceService.registered.get("a").longitude, 0);
	}

	@Test
	public void geofenceEventNotifiesStoredRegion() throws Exception {
		tools.addMonitoredRegion("office", 55.8, 37.6, 150, "door 3", "Office", "crm");
		Engine.calls.clear();

		com.huawei.hms.location.LocationServices.getGeofenceService(app).fire("office");
		// This plain intent carries no error code, so GeofenceData reads it as a failure and it
		// adds no engine call; the single call comes from fire.
		app.sendBroadcast(new Intent(app, GeofenceBroadcastReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, Engine.calls.size());
		// Only the start and end are checked, leaving the title between them open.
		assertTrue(Engine.calls.get(0), Engine.calls.get(0).startsWith("NativeProcessNotification(crm, Office, "));
		assertTrue(Engine.calls.get(0), Engine.calls.get(0).endsWith(", office, false, false)"));
	}
}
