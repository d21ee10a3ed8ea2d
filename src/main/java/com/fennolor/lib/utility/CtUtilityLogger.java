package com.fennolor.lib.utility;

import android.util.Log;

/*
* Log wrapper; a null message (e.g. from e.getMessage()) is logged as "null".
*/
public class CtUtilityLogger {

	/**
	 * Each level passes the tag unchanged; only the message goes through String.valueOf.
	 */
	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
