/*
 * Reads and toggles the mobile data switch: isOn reads the secure setting "mobile_data",
 * isConnected checks whether the active network is a connected mobile one, and setState calls
 * ConnectivityManager's hidden setMobileDataEnabled through reflection. SDK levels 8 and below are
 * treated as having no switch, so isOn and setState return false there.
 */
package com.duowan.system.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

public class MobileData {

	/** Name of the secure setting that holds the mobile data switch */
	private static final String MOBILE_DATA = "mobile_data";
	
	/**
	 * {@link #MOBILE_DATA} value for "on".
	 */
	private static final int ON = 1;
	
	/**
	 * {@link #MOBILE_DATA} value for "off".
	 */
	private static final int OFF = 0;
	
	/**
	 * 获得移动数据开关状态
	 * 
	 * @param context
	 * @return true表示打开，false表示关闭
	 */
	public static boolean isOn(Context context) {
		int sdkVersion = Build.VERSION.SDK_INT;
		// Above level 8, an absent setting falls back to OFF and so reads as false.
		if(sdkVersion <= 8) {
			// 版本低于gingerbread的无法取得该状态，无移动数据开关
			return false;
		}
		
		// check states
		return Settings.Secure.getInt(context.getContentResolver(), 
								MOBILE_DATA, OFF) == ON;
	}
	
	/**
	 * 获取移动数据是否是当前活跃的网络连接
	 * 
	 * @param context
	 * @return true表示当前网络是移动数据，false表示当前网络不是移动数据网络
	 */
	public static boolean isConnected(Context context) {

		boolean isConnected = false;
		
		try {
			ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMgr == null) {
				return false;
			}

			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if(activeNetwork == null) {
				return false;
			}

			// Only a connected network of TYPE_MOBILE yields true; Wi-Fi or a still-connecting
			// mobile link gives false.
			if (activeNetwork.isConnected() == true) {
				int type = activeNetwork.getType();
				if (type == ConnectivityManager.TYPE_MOBILE) {
					isConnected = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isConnected;
	}
	
	/**
	 * 打开/关闭 移动数据的标准方法
	 * @param context
	 * @param state :true为打开, false为关闭
	 * 
	 * @return 成功true,失败false
	 */
	public static boolean setState(Context context, boolean state) {
		int sdkVersion = Build.VERSION.SDK_INT;
		if(sdkVersion <= 8) {
			// 版本低于2.3的，无移动数据功能
			return false;
		}
		
		ConnectivityManager dataManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return setStateInternal(dataManager,state);
	}
	private static boolean setStateInternal(ConnectivityManager dataManager, Boolean state)
	{
		Class<?> c = null;
		boolean[] bx = {};
		// The component type of boolean[] is the primitive boolean.class, which getMethod needs to
		// match a method with a primitive boolean parameter.
		c = bx.getClass().getComponentType();
		try {
			// 利用反射调用隐藏的setMobileDataEnabled方法
			Method method = ConnectivityManager.class.getMethod("setMobileDataEnabled",c);
			if (method != null) {
				Object[] args = { state, };
				boolean wasAccessible = method.isAccessible();
				// Accessibility is raised only for the call and restored afterwards.
				method.setAccessible(true);
				method.invoke(dataManager, args);
				method.setAccessible(wasAccessible);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Any exception, including a missing method, has already returned false.
		return true;
	}
}
