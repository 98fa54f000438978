/*
 * Computes the great-circle distance between two latitude/longitude points in one static method.
 * It keeps no state, so calls can come in any order.
 */
package com.quabevia.ict.xsgj.lnwqt.util;

public class CaculateCoordinateDistance {
	private static final double EARTH_RADIUS_KM = 6378.137;

	/** Great-circle (haversine) distance in km between two points given in degrees. */
	public static double caculateCoordinateDistance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// asin of sqrt(a) is half the central angle in radians. Identical points give a = 0 and so
		// 0 km.
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
	}
}
