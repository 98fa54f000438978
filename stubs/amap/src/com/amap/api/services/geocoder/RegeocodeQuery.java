/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.RegeocodeQuery (the SDK is not
 * served in the version the app calls): the point to name; radius and coordinate type change nothing here.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	private final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
