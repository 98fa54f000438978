/*
 * Stand-in for AMap's map SDK class com.amap.api.maps.model.BitmapDescriptor (the SDK is not served in
 * the version the app calls): a marker icon, which this map never draws.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
