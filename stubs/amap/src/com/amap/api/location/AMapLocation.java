/*
 * Stand-in for AMap's location SDK class com.amap.api.location.AMapLocation (the SDK is not served in
 * the version the app calls): a fix as Android's LocationManager reported it, provider included.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
