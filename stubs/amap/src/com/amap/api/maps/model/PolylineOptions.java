/*
 * Stand-in for AMap's map SDK class com.amap.api.maps.model.PolylineOptions (the SDK is not served in
 * the version the app calls): the points of a line; width and colour are not drawn.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {

	final List<LatLng> points = new ArrayList<>();

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}
}
