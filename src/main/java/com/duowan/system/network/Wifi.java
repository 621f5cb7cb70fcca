package com.duowan.system.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class Wifi {
	
	/**
	 * Value used to indicate unknown value.
	 */
	public final static int UNKNOWN = -1;
	
	/**
	 * The number of signal levels passed to calculateSignalLevel()
	 */
	public static final int MAX_WIFI_RSSI = 5;
	
	/**
	 * 获取WIFI的状态
	 * 
	 * @return int values：WIFI_STATE_DISABLING，WIFI_STATE_DISABLED，
	 *         WIFI_STATE_ENABLING，WIFI_STATE_ENABLED，WIFI_STATE_UNKNOWN
	 */
	public static int getState(Context context) {
		WifiManager aWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (aWifiManager == null) {
			// A missing service is reported with the platform's own unknown state, so callers
			// handle one value.
			return WifiManager.WIFI_STATE_UNKNOWN;
		}
		
		return aWifiManager.getWifiState();
	}
	
	/**
	 * 检测Wifi是否启用并连接上。
	 * 
	 * @param context
	 * @return 是/否
	 */
	public static boolean isWifiConnected(Context context) {
		boolean isConnected = false;

		try {
			ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMgr == null) {
				return false;
			}

			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork == null) {
				return false;
			}

			// Wi-Fi must be the active, connected network. If Wi-Fi is on but another network is
			// active, this gives false.
			if (activeNetwork.isConnected() == true) {
				int type = activeNetwork.getType();
				if (type == ConnectivityManager.TYPE_WIFI) {
					isConnected = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isConnected;
	}
	
	/**
	 * 获取Wifi信号级别 
	 * 
	 * @return Wifi的级别，范围0到MAX_WIFI_RSSI - 1
	 */
	public static int getWifiSignalLevel(Context context) {
		WifiInfo aWifiInfo;
		try {
			WifiManager aWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			aWifiInfo = aWifiManager.getConnectionInfo();
		} catch (Exception e) {
			e.printStackTrace();
			// Failure and missing connection info both give 0, the same as the weakest level.
			return 0;
		}
		
		if (aWifiInfo == null) {
			return 0;
		}
		
		int rssi = aWifiInfo.getRssi();
		
		// Maps RSSI in dBm onto 0 to MAX_WIFI_RSSI - 1, with stronger signals giving higher
		// levels.
		return WifiManager.calculateSignalLevel(rssi, Wifi.MAX_WIFI_RSSI);
	}
	
	/**
	 * @see {@link WifiInfo} {@link WifiInfo#getLinkSpeed()}
	 * @return the Wifi link speed
	 */
	public static int getWifiLinkSpeed(Context context) {
		WifiInfo aWifiInfo;
		try {
			WifiManager aWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			aWifiInfo = aWifiManager.getConnectionInfo();
		} catch (Exception e) {
			e.printStackTrace();
			// 0 also stands for failure or no connection, so it is not always a real speed.
			return 0;
		}
		
		if (aWifiInfo == null) {
			return 0;
		}
		
		return aWifiInfo.getLinkSpeed(); // Mbps
	}
	
	/**
     * Sets Wi-Fi Enabled or Disabled
     * <p>
     * setWifiEnabled requires the CHANGE_WIFI_STATE permission.
     *
     * @param state WIFI_STATE_ENABLED：enable, WIFI_STATE_DISABLED: disable
     * @return 请求被接受返回true，否则返回false
     */
    public static boolean setState(Context context, int state) {
    	// Only the two settled states are accepted. Transitional or unknown values return false
    	// without touching Wi-Fi.
    	if ((state != WifiManager.WIFI_STATE_ENABLED) && (state != WifiManager.WIFI_STATE_DISABLED)) {
    		return false;
    	}
    	
    	boolean isEnabled = (state == WifiManager.WIFI_STATE_ENABLED);
    	WifiManager aWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	
    	// Without the permission this throws SecurityException, which is reported as false.
    	try {
    		// The feature requires the CHANGE_WIFI_STATE permission
			return aWifiManager.setWifiEnabled(isEnabled);
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		}
    }
}
