package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;

/**
 * Stand-in for HMS Maps' camera updates; each gives the camera position to move to. Bounds give
 * their centre and a zoom at which the wider span fills the screen, from 0 for the whole world,
 * rising by 1 as the span halves, up to 21 for a single point.
 */
public class CameraUpdateFactory {
	/**
	 * Ignores padding and the view's size, both of which HMS Maps uses to fit the bounds; a
	 * 10-degree span gives zoom about 5.17.
	 */
	public static CameraPosition newLatLngBounds(LatLngBounds bounds, int padding) {
		LatLng sw = bounds.southwest, ne = bounds.northeast;
		double span = Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude);
		float zoom = span > 0 ? (float) Math.min(21, Math.log(360 / span) / Math.log(2)) : 21;
		return new CameraPosition(new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2), zoom);
	}

	public static CameraPosition newLatLngZoom(LatLng target, float zoom) {
		return new CameraPosition(target, zoom);
	}
}
