package com.huawei.hms.maps;

import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for HMS Maps' map, drawing nothing: keeps its markers and camera, and reports each
 * camera move to the current listener, posted on the main thread.
 */
public class HuaweiMap {
	public interface OnCameraMoveListener {
		void onCameraMove();
	}

	public final List<MarkerOptions> markers = new ArrayList<>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private OnCameraMoveListener cameraMoveListener;

	/** The plain map shows no location of the device either way. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnCameraMoveListener(OnCameraMoveListener listener) {
		cameraMoveListener = listener;
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/**
	 * Calls the move listener once, posted to the main looper, so tests must idle that looper; HMS
	 * takes a CameraUpdate here.
	 */
	public void moveCamera(CameraPosition position) {
		camera = position;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (cameraMoveListener != null)
				cameraMoveListener.onCameraMove();
		});
	}
}
