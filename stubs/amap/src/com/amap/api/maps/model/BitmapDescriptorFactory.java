/*
 * Stand-in for AMap's map SDK class com.amap.api.maps.model.BitmapDescriptorFactory (the SDK is not
 * served in the version the app calls): makes the icons this map never draws.
 */
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
