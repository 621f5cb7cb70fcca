/*
 * Reports whether the GPS provider is enabled, treating any error as off.
 */
package com.duowan.system.network;

import android.content.Context;
import android.location.LocationManager;

/**
 * Reads the GPS location provider switch.
 */
public class Gps {

	/**
	 * 获得GPS开关状态
	 * 
	 * @param context
	 * @return true表示打开，false表示关闭或读取失败
	 */
	public static boolean isSwitchOpened(Context context) {
		// A missing service or a SecurityException is caught, so callers only ever see true or
		// false.
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			return false;
		}
	}
}
