/*
 * Stores string settings in a private SharedPreferences file named supersdk.config. The file is
 * opened lazily on first use through SdkGlobals.app, which must already be set.
 */
package com.duowan.supersdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.supersdk.runtime.SdkGlobals;

public class ConfigPrefs {

	private static SharedPreferences prefs;

	private static void initPrefs() {
		prefs = SdkGlobals.app.getSharedPreferences("supersdk.config", Context.MODE_PRIVATE);
	}

	public static void putConfig(String key, String value) {
		try {
			if (prefs == null)
				initPrefs();
			prefs.edit().putString(key, value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A stored empty string counts as absent, so defaultValue is returned for both missing and
	 * empty keys.
	 */
	public static String getConfig(String key, String defaultValue) {
		if (prefs == null)
			initPrefs();
		String value = prefs.getString(key, null);
		if (!CommonUtils.isEmpty(value)) {
			return value;
		} else {
			return defaultValue;
		}
	}

}
