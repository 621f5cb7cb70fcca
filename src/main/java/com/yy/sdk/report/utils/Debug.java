/*
 * A static switch: messages reach Logcat under the tag "debug" only while debugMode is true.
 */
package com.yy.sdk.report.utils;

import android.util.Log;

/**
 * Debug mode of the report sdk, set from /sdcard/config.txt (ReportHandler.setDebugMode).
 */
public class Debug {
	public static boolean debugMode = false;

	private static final String TAG = "debug";

	public static void debug(String msg) {
		if (debugMode) {
			Log.d(TAG, msg);
		}
	}
}
