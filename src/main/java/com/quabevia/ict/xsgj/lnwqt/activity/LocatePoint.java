package com.quabevia.ict.xsgj.lnwqt.activity;

/**
 * A point of the location history with its label.
 */
public class LocatePoint {
	public double lat;
	public double lon;
	public String addr;

	public LocatePoint(double lat, double lon, String addr) {
		this.lat = lat;
		this.lon = lon;
		this.addr = addr;
	}
}
