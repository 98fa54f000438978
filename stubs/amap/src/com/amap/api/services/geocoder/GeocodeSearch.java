/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.GeocodeSearch (AMap's geocoding
 * server, not to be had): answers a reverse lookup on the main thread with rCode 0 (the old SDK's
 * success) and an address made from the point.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {

	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		LatLonPoint point = query.getPoint();
		String address = String.format(Locale.US, "纬度%.5f 经度%.5f", point.getLatitude(), point.getLongitude());
		new Handler(Looper.getMainLooper()).post(
				() -> listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(address)), 0));
	}
}
