package com.duowan.system.network;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Finds the hidden WifiManager hotspot methods by reflection once per process and keeps them in
 * static fields.
 */
public class WifiHotSpot {

	// 热点状态值
	private static final int WIFI_AP_STATE_FAILED 	= 14;
	/**
	 * Local value used only before the real AP state is read. It is treated as a failure.
	 */
	private static final int WIFI_AP_UNKNOWN 		= -1;

	/**
	 * Set after the first search even if some methods were not found, so later calls never search
	 * again. Each handle is checked for null where it is used.
	 */
	private static boolean mIsInited 		= false;

	// 通过反射获取的WifiManager方法
	private static Method isWifiApEnabled 	 = null;
	private static Method setWifiApEnabled 	 = null;
	private static Method getWifiApConfiguration = null;
	private static Method getWifiApState 		 = null;

	/**
	 * Static methods can access.
	 * 
	 * @param context
	 *            所在系统内的Context
	 * @return 是否打开
	 */
	public static boolean isOn(Context context) {
		WifiManager aWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (initMethods(aWifiManager) == false) {
			return false;
		}
		
		if (isWifiApEnabled == null) {
			return false;
		}
		
		Boolean ret = false;
		
		try {
			// isWifiApEnabled returns a boxed Boolean, which is unboxed below.
			ret = (Boolean) isWifiApEnabled.invoke(aWifiManager);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return ret.booleanValue() == true;
	}

	/**
	 * Static methods can access.
	 * 
	 * @param context
	 *            所在系统内的Context
	 * @param state
	 *            true表示打开热点，false表示关闭热点
	 * @return 是否成功
	 */
	public static boolean setState(Context context, boolean state) {
		WifiManager aWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (initMethods(aWifiManager) == false) {
			return false;
		}

		// Get Configuration
		WifiConfiguration wifiConf = getWifiConfiguration(aWifiManager);
		// Check
		if (wifiConf == null) {
			return false;
		}

		// Parameters
		Object[] setPars = new Object[] { wifiConf, state };

		// Set Enabled
		if (true == state) {
			// Get Current Wifi State
			int wifiState = Wifi.getState(context);
			// Check
			if ((wifiState == WifiManager.WIFI_STATE_ENABLED) 
					|| (wifiState == WifiManager.WIFI_STATE_ENABLING)) {
				// Wi-Fi已打开或正在打开时不开启热点
				return false;
			}
			
			int curWifiApState = WIFI_AP_UNKNOWN;

			// 无法获取热点状态时失败
			if (getWifiApState == null) {
				return false;
			}

			// Next, Get Current Wifi AP State and make sure that it can be changed.
			curWifiApState = getWifiApState(aWifiManager);
			// Enabling stops when the state reads as failed. That includes a missing method or a
			// throwing invoke, since getWifiApState reports those as failed.
			if ((curWifiApState == WIFI_AP_STATE_FAILED) 
					|| (curWifiApState == WIFI_AP_UNKNOWN)) {
				return false;
			}

			try {
				// Enable Wifi Ap
				// A missing method or a false result means the hotspot was not switched.
				if (setWifiApEnabled == null || ((Boolean) setWifiApEnabled.invoke(aWifiManager, setPars)) == false) {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		} else { // Set Disabled
			try {
				// Disable Wifi Ap
				if (setWifiApEnabled == null || ((Boolean) setWifiApEnabled.invoke(aWifiManager, setPars)) == false) {
					return false;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}

	/**
	 * Init all methods.
	 * 
	 * @param aWifiManager
	 *            用来反射方法的WifiManager
	 * @return 初始化是否成功
	 */
	private static boolean initMethods(WifiManager aWifiManager) {
		if (mIsInited == true) {
			return true;
		}

		if (aWifiManager == null) {
			return false;
		}

		// Get WifiManager class
		Class<? extends WifiManager> classWifiManager = aWifiManager.getClass();

		// Get WifiManager All Methods
		Method[] methods = classWifiManager.getMethods();
		// Check
		if (methods == null) {
			return false;
		}

		// Get Some Methods
		for (Method aMethod : methods) {			
			// Matched by name only; if several overloads share a name, the last one listed is
			// kept.
			if (aMethod.getName().equals("isWifiApEnabled") == true) {
				isWifiApEnabled = aMethod;
			} else if (aMethod.getName().equals("setWifiApEnabled") == true) {
				setWifiApEnabled = aMethod;
			} else if (aMethod.getName().equals("getWifiApConfiguration") == true) {
				getWifiApConfiguration = aMethod;
			} else if (aMethod.getName().equals("getWifiApState") == true) {
				getWifiApState = aMethod;
			}
		}

		// Init Successfully.
		mIsInited = true;

		return true;
	}

	/**
	 * Get WifiConfiguration
	 * 
	 * @param aWifiManager
	 *            用来获取配置的WifiManager
	 * 
	 * @return WifiConfiguration:失败为null
	 */
	private static WifiConfiguration getWifiConfiguration(
			WifiManager aWifiManager) {

		WifiConfiguration wifiConf = null;
		try {
			if (getWifiApConfiguration != null) {
				wifiConf = (WifiConfiguration) getWifiApConfiguration
						.invoke(aWifiManager);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return wifiConf;
	}
	
	/**
	 * Returns WIFI_AP_STATE_FAILED when the method is missing or the invoke throws, so callers see
	 * either case as a failure.
	 */
	private static int getWifiApState(WifiManager aWifiManager) {
		try {
			if (getWifiApState != null) {
				return (Integer) getWifiApState.invoke(aWifiManager);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return WIFI_AP_STATE_FAILED;
	}
};
