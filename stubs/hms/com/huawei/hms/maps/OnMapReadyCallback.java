package com.huawei.hms.maps;

/** Stand-in for HMS Maps' ready callback. */
public interface OnMapReadyCallback {
	void onMapReady(HuaweiMap map);
}
