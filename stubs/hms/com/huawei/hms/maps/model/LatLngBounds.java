package com.huawei.hms.maps.model;

/** Stand-in for HMS Maps' bounds: the smallest box holding the included positions. */
public class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static class Builder {
		private double south = Double.POSITIVE_INFINITY, west = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY, east = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng position) {
			south = Math.min(south, position.latitude);
			north = Math.max(north, position.latitude);
			west = Math.min(west, position.longitude);
			east = Math.max(east, position.longitude);
			return this;
		}

		/**
		 * With nothing included this returns infinite corners, whereas HMS throws an
		 * IllegalStateException.
		 */
		public LatLngBounds build() {
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
