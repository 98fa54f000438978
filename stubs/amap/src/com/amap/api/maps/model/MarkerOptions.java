/*
 * Stand-in for AMap's map SDK class com.amap.api.maps.model.MarkerOptions (the SDK is not served in the
 * version the app calls): where a marker goes; title, icon and perspective are not drawn.
 */
package com.amap.api.maps.model;

public class MarkerOptions {

	LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}
}
