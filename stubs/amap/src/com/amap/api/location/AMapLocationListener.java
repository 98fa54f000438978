/*
 * Stand-in for AMap's location SDK interface com.amap.api.location.AMapLocationListener (the SDK is not
 * served in the version the app calls): an Android LocationListener that also takes AMap fixes.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
