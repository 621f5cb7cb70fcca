/*
 * Returns one id per install: it is read from storage once, then cached in sUuid.
 */
package com.yy.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The one stable per-install id: made once, kept in SharedPreferences.
 */
public class UuidManager {
	private static final String PREFS = "yy_sdk_uuid";
	private static final String KEY = "uuid";
	private static String sUuid;

	/**
	 * The method is synchronized so that two first callers cannot each create and store a
	 * different id.
	 */
	public static synchronized String fetchUUid(Context context) {
		if (sUuid != null) {
			return sUuid;
		}
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Storage is read only on the first call in a process, and later calls return the cached
		// value.
		sUuid = sp.getString(KEY, null);
		if (sUuid == null) {
			// The result is 32 hex characters: the 36-character UUID text with its four dashes
			// removed.
			sUuid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY, sUuid).commit();
		}
		return sUuid;
	}
}
