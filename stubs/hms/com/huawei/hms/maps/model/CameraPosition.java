package com.huawei.hms.maps.model;

/** Stand-in for HMS Maps' camera position. */
public class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
