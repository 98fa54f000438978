/*
 * Stand-in for AMap's map SDK class com.amap.api.maps.model.LatLng (the SDK is not served in the
 * version the app calls): a point, latitude first.
 */
package com.amap.api.maps.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
