/*
 * Stand-in for AMap's location SDK class com.amap.api.location.LocationManagerProxy (the SDK is not
 * served in the version the app calls): hands requests on to Android's LocationManager and reports
 * each fix it gets to the listener as an AMapLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	// The relay registered for each listener, kept across instances so any instance can remove it.
	private static final Map<AMapLocationListener, LocationListener> relays = new HashMap<>();

	private final LocationManager manager;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** AMap's providers (the app asks for "lbs") mix GPS and network fixes: both Android providers are asked. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener relay = location -> listener.onLocationChanged(new AMapLocation(location));
		relays.put(listener, relay);
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, relay);
		manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, relay);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener relay = relays.remove(listener);
		if (relay != null) {
			manager.removeUpdates(relay);
		}
	}
}
