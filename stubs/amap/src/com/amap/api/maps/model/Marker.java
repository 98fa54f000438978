/*
 * Stand-in for AMap's map SDK class com.amap.api.maps.model.Marker (the SDK is not served in the
 * version the app calls): a marker the map keeps.
 */
package com.amap.api.maps.model;

public class Marker {

	private final LatLng position;

	public Marker(MarkerOptions options) {
		position = options.position;
	}

	public LatLng getPosition() {
		return position;
	}
}
