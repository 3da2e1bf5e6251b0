package com.huawei.hms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for HMS Maps' fragment: a plain view, and a map handed over on the main thread, whose
 * camera is then placed at its start.
 */
public class SupportMapFragment extends Fragment {
	private final HuaweiMap map = new HuaweiMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			callback.onMapReady(map);
			map.moveCamera(map.getCameraPosition());
		});
	}
}
