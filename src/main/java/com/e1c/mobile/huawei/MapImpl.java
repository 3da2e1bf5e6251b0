/*
 * Shows a full-screen HMS map with one marker per title passed from native code, and offers static
 * geocoding helpers that return the first match or null. show packs the native pointer, titles and
 * coordinates into the intent. onCreate rebuilds positions and marker options from them, then
 * requests the map asynchronously, and onMapReady adds the markers once the map exists. Closing
 * the activity reports back to native code through NativeOnFinish.
 */
package com.e1c.mobile.huawei;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.SupportMapFragment;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapImpl extends FragmentActivity implements OnMapReadyCallback {

	public HuaweiMap map;
	public long nativePointer;
	private native void NativeOnFinish(long nativePointer);

	@Keep
	public static void show(Activity a, long nativePointer, String[] titles, double[] coords) {
		Intent intent = new Intent(a, MapImpl.class);
		Bundle bundle = new Bundle();
		bundle.putLong("native", nativePointer);
		bundle.putStringArray("titles", titles);
		bundle.putDoubleArray("coords", coords);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		a.startActivity(intent);
	}
	
	@Keep
	public static Geocoder getGeoCoder(Activity context) {
		// Returns null when the platform has no geocoder, so callers must check before using the
		// other helpers.
		return Geocoder.isPresent() ? new Geocoder(context) : null;
	}
	
	@Keep
	public static Address getAddressByLocation(Geocoder geocoder, double latitude, double longitude) {
		Address result = null;
		try {
			// Asks for at most one result; a null or empty list gives null, and any exception is
			// logged and also gives null.
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if(addresses == null || addresses.size() <= 0)
				return null;
            result = addresses.get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Keep
	public static Address getLocationByAddress(Geocoder geocoder, String locationName) {
		Address result = null;
		
		try {
			// Unlike the reverse lookup, only IOException is caught here.
			List<Address> addresses = geocoder.getFromLocationName(locationName, 1);
			if (addresses == null || addresses.size() <= 0) {
				return null;
			}
			result = addresses.get(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
				android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		// Runs before setContentView, which inflates the map fragment from the layout.
		MapsInitializer.initialize(this);

		setContentView(R.layout.map_impl_huawei);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			nativePointer = bundle.getLong("native");
			String[] titles = bundle.getStringArray("titles");
			// coords holds a latitude/longitude pair for each title
			double[] coords = bundle.getDoubleArray("coords");

			if (titles != null && null != coords && coords.length > 0)
			for(int i = 0; i < titles.length; i++) {
				// Pair i sits at indices 2i and 2i+1: with two titles, the second marker uses
				// coords[2] and coords[3].
				LatLng position = new LatLng(coords[i * 2], coords[i * 2 + 1]);
				positions.add(position);
				markers.add(new MarkerOptions().position(position).title(titles[i]));
			}
		}

		SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.huawei_map);
		// Markers cannot be added yet; onMapReady adds them once the map is delivered.
		mapFragment.getMapAsync(this);
	}
	
	/**
	 * Initialized at construction, so they exist before onCreate fills them.
	 */
	public final ArrayList<LatLng> positions = new ArrayList<>();
	public final ArrayList<MarkerOptions> markers = new ArrayList<>();

	@Override
	public final void onMapReady(HuaweiMap map) {
		this.map = map;
		this.map.setMyLocationEnabled(false);
		if(!positions.isEmpty())
			this.map.setOnCameraMoveListener(new CameraBoundsListener(this));
		for(MarkerOptions markerOptions : markers)
			this.map.addMarker(markerOptions);
	}

	@Override
    public final void finish() {
		// Native code is told before the activity finishes, whichever path calls finish.
		NativeOnFinish(nativePointer);
		super.finish();
	}
}
