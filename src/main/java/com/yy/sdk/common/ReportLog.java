/*
 * Gates all report sdk logging on the static DEBUG flag and builds messages only when logging is
 * on.
 */
package com.yy.sdk.common;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The report sdk's log, silent unless enabled (debug mode turns it on). The message is formatted
 * only when arguments are given; a message that does not fit its arguments is logged as it is.
 */
public class ReportLog {
	public static boolean DEBUG = false;

	private static final String TAG = "YYReport";

	public static void setLogEnable(boolean enable) {
		DEBUG = enable;
	}

	public static void d(String format, Object... args) {
		if (DEBUG) {
			// format runs inside the check, so disabled logging costs no formatting work.
			Log.d(TAG, format(format, args));
		}
	}

	public static void e(String format, Object... args) {
		if (DEBUG) {
			Log.e(TAG, format(format, args));
		}
	}

	private static String format(String format, Object... args) {
		// With no arguments the text is returned as is, so a literal % in a plain message is never
		// parsed as a format.
		if (args == null || args.length == 0) {
			return format;
		}
		try {
			return String.format(format, args);
		} catch (IllegalFormatException e) {
			return format;
		}
	}
}
