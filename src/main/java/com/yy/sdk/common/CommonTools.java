/*
 * Helpers for the report sdk: the network type as text, a once-a-day gate on collecting installed
 * apps, and the installed app list itself. hasCollectedToday and notifyDataChange share one stored
 * yyyyMMdd string in SharedPreferences. A caller checks hasCollectedToday, collects with
 * getInstalled, then calls notifyDataChange so the next check returns true until the date changes.
 */
package com.yy.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.duowan.supersdk.util.JUtils;
import com.duowan.system.appapk.AppInfo;
import com.yy.sdk.report.entity.AppInfoEx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommonTools {
	private static final String PREFS = "yy_sdk_report";
	private static final String KEY_COLLECTED = "collected_date";

	/** The network type as text (JUtils.NetworkType), never null. */
	public static String getNetworkType(Context context) {
		return String.valueOf(JUtils.getNetworkType(context));
	}

	/** Whether the installed apps were collected today. */
	public static boolean hasCollectedToday(Context context) {
		// A missing key yields null, which never equals today's string, so the first run in an
		// install reports false.
		return today().equals(prefs(context).getString(KEY_COLLECTED, null));
	}

	/** Records today as the day the installed apps were collected. */
	public static void notifyDataChange(Context context) {
		// commit writes synchronously, so the date is stored before this method returns.
		prefs(context).edit().putString(KEY_COLLECTED, today()).commit();
	}

	public static List<AppInfoEx> getInstalled(Context context) {
		List<AppInfoEx> apps = new ArrayList<AppInfoEx>();
		// Flags 0 asks for basic package info only, and every package returned adds exactly one
		// entry.
		for (PackageInfo pi : context.getPackageManager().getInstalledPackages(0)) {
			// When applicationInfo is null, the app counts as not a system app.
			boolean system = pi.applicationInfo != null
					&& (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			apps.add(new AppInfoEx(pi.packageName, AppInfo.getAppName(context, pi.packageName), system));
		}
		return apps;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String today() {
		// This is the local calendar day as eight digits, so the gate resets at local midnight.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
}
