/*
 * Stand-in for com.yy.yyplaysdk.SdkLog, the channel SDK's logger (no registry serves it): the
 * two calls GameSDK makes, written to android.util.Log.
 */
package com.yy.yyplaysdk;

import android.util.Log;

public class SdkLog {

	private static final String TAG = "yyplaysdk";

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}
}
