package com.quabevia.ict.xsgj.lnwqt.util;

/**
 * The last location fix and its address, shared by the screens that report where the user is.
 */
public class Constants {
	public static String addressName = "";
	public static Double lat = 0.0;
	public static Double lng = 0.0;
}
