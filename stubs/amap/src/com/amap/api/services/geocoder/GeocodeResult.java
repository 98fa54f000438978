/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.GeocodeResult (the SDK is not
 * served in the version the app calls): the app only receives it in a callback it leaves empty.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
