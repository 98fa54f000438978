/*
 * Stand-in for AMap's map SDK class com.amap.api.maps.model.Polyline (the SDK is not served in the
 * version the app calls): a line the map keeps.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

	private final List<LatLng> points;

	public Polyline(PolylineOptions options) {
		points = new ArrayList<>(options.points);
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
