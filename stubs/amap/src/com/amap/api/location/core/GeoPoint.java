/*
 * Stand-in for AMap's class com.amap.api.location.core.GeoPoint (the SDK is not served in the version
 * the app calls): the app only declares a field of this type.
 */
package com.amap.api.location.core;

public class GeoPoint {
}
