/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.RegeocodeAddress (the SDK is not
 * served in the version the app calls): the address found for a point.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

	private final String formatAddress;

	RegeocodeAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
