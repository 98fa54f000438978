/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.RegeocodeResult (the SDK is not
 * served in the version the app calls): the answer to a RegeocodeQuery.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
