/*
 * Drives the platform's hidden mount service through reflection to query and change USB mass
 * storage and to mount or unmount the external storage volume. Every public method first calls
 * isInited and, while any of the six cached Method fields is null, runs initReflactMethods, which
 * fetches the service registered as "mount", wraps it with the Stub's asInterface and fills the
 * shared static fields. Exceptions caught during setup or invocation are printed and reported as
 * false. The service object and methods are static, so every caller in the process shares them
 * once a lookup succeeds.
 */
package com.duowan.system.hardware;

import android.content.Context;
import android.os.Environment;

import java.lang.reflect.Method;

public class StorageManager {
	/**
	 * Proxy returned by asInterface and used as the receiver of every reflected call; it stays
	 * null until initialization reaches that step.
	 */
	private static Object msMountService;
	
	// 反射枚举使用的方法
	private static Method setUsbMassStorageEnabled = null;
	private static Method isUsbMassStorageEnabled = null;
	private static Method isUsbMassStorageConnected = null;
	private static Method unmountVolume = null;
	private static Method mountVolume = null;
	/**
	 * Resolved by name only; isSdcardMounted passes it a single String path.
	 */
	private static Method getVolumeState = null;
	
	/**
	 * 是否启用了usb大容量存储,包括手机端可读取，
	 * 或者已经插上USB，电脑端可以看到手机存储等功能。
	 * @param context
	 * @return true表示已经开启
	 */
	public static boolean isUsbMassStorageEnabled(Context context) {
		// Initialization is retried on each call while any Method is missing, so a device lacking
		// one of them repeats the full reflection lookup every time.
		if(false == isInited()) {
			// 如果没有反映出来反射方法，需要重新反射
			if (false == initReflactMethods(context)) {
				return false;
			}
		}
		
		try {
			Boolean ret = (Boolean) isUsbMassStorageEnabled.invoke(msMountService);
			return ret.booleanValue() == true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * 使能手机的usb大容量存储功能
	 * 
	 * @param context
	 * @param isEnabled
	 *            true表示使能,false表示不使能
	 * @return 成功true, 失败false
	 */
	public static boolean setUsbMassStorageEnabled(Context context,
			boolean isEnabled) {
		if(false == isInited()) {
			if (false == initReflactMethods(context)) {
				return false;
			}
		}
		
		try {
			// True is returned once invoke completes without an exception, whatever the service
			// did with the request.
			setUsbMassStorageEnabled.invoke(msMountService, (isEnabled) ? (Boolean.TRUE) : (Boolean.FALSE));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * 检查手机端是否已经连上USB
	 * 
	 * @param context
	 * @return true表示已经连上，false表示没有连上
	 */
	public static boolean isUsbConnected(Context context) {
		if(false == isInited()) {
			if (false == initReflactMethods(context)) {
				return false;
			}
		}

		try {
			Boolean ret = (Boolean) isUsbMassStorageConnected.invoke(msMountService);
			return ret.booleanValue() == true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * 检查SDCARD 的状态, 是否在位
	 * @param context
	 * @return true: 在位, false: 不在位
	 */
	public static boolean isSdcardMounted(Context context) {
		if (false == isInited()) {
			if (false == initReflactMethods(context)) {
				return false;
			}
		}

		// Starting from an empty string means a failed invoke compares unequal to MEDIA_MOUNTED
		// and the card is reported as absent.
		String ret = "";
		try {
			Object[] args = {Environment.getExternalStorageDirectory().toString()};
			ret = (String) getVolumeState.invoke(msMountService, args);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (ret.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置SDCard 的在位状态(挂载与卸载), 用于模拟 SD 卡的插入和拔出
	 * 一般用于外置 SD 卡的插拔模拟
	 * 注意：外置存储卡存在于SDCARD卡槽中。
	 * @param context
	 * @param isSdcardEnabled: true表示挂载sdcard, false表示卸载sdcard
	 * @return true 表示成功, false 表示失败
	 */
	public static boolean setSdcardMountState(Context context, boolean isSdcardEnabled) {
		if (false == isInited()) {
			if (false == initReflactMethods(context)) {
				return false;
			}
		}

		String path = Environment.getExternalStorageDirectory().toString();

		if(isSdcardEnabled) {
			Object[] args = { path };
			int ret = 0;
			try {
				// The integer result is treated as a status code where 0 means success; any other
				// value gives false.
				ret = ((Integer) mountVolume.invoke(msMountService, args)).intValue();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			if (ret != 0) {
				return false;
			}
		} else {
			// Unmount takes the path and a false flag; its return value is ignored, so only an
			// exception makes this branch fail.
			Object[] args = { path, Boolean.FALSE };
			try {
				unmountVolume.invoke(msMountService, args);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}
	
	/**
	 * 检查关键反射方法是否反射成功
	 * 
	 * @return true表示已经反射，false表示没有反射或者反射失败
	 */
	private static boolean isInited() {
		// All six methods must be found; a single missing one makes every public method retry
		// initialization.
		return ((setUsbMassStorageEnabled != null)
				&& (isUsbMassStorageEnabled != null)
				&& (isUsbMassStorageConnected != null)
				&& (unmountVolume != null)
				&& (mountVolume != null)
				&& (getVolumeState != null));
	}

	/**
	 * 通过反射获取MountService及其方法.
	 * 
	 * @param context
	 * @return boolean 返回是否成功
	 */
	private static boolean initReflactMethods(Context context) {

		Class<?> cIMountService = null;
		Class<?> cServiceManager = null;
		Class<?> cIMountServiceListener = null;
		Class<?> cStub = null;
		Class<?> cListenerStub = null;
		Class<?>[] classes = null;
		try {
			// These framework classes are not public API; if any cannot be loaded, setup stops
			// with false.
			cIMountService = Class.forName("android.os.storage.IMountService");
			cServiceManager = Class.forName("android.os.ServiceManager");
			cIMountServiceListener = Class.forName("android.os.storage.IMountServiceListener");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		Method mt_getService = null;
		Class<?>[] getServiceTypes = new Class[1];
		getServiceTypes[0] = String.class;
		try {
			mt_getService = cServiceManager.getMethod("getService", getServiceTypes);
		} catch (Exception e) {
			e.printStackTrace();
			return  false;
		}

		// Get Inner Stub
		if (cIMountService != null) {
			// The Stub nested class is found by scanning the interface's public member classes for
			// its binary name with the $ separator.
			classes = cIMountService.getClasses();
			String clsName = new String();
			for (int i = 0; i < classes.length; i++) {
				clsName = classes[i].getName();
				if (clsName.equals("android.os.storage.IMountService$Stub") || clsName == "android.os.storage.IMountService$Stub") {
					cStub = classes[i];
					break;
				}
			}
		}
		// Check
		if (cStub == null) {
			return false;
		}

		// Get Inner Stub MountServiceListener
		classes = cIMountServiceListener.getClasses();
		int i;
		// The listener Stub only has to exist; it is not used after this check.
		for (i = 0; i < classes.length; i++) {
			String clsName = classes[i].getName();
			if (clsName.equals("android.os.storage.IMountServiceListener$Stub") || clsName == "android.os.storage.IMountServiceListener$Stub") {
				cListenerStub = classes[i];
				break;
			}
		}
		// Check
		if (cListenerStub == null) {
			return false;
		}

		Object service = null;
		Object[] getServiceArgs = {"mount"};
		if (mt_getService != null) {
			try {
				// getService is static, hence the null receiver; it returns the service object
				// registered under "mount".
				service = mt_getService.invoke(null, getServiceArgs);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		// Get AsInterface
		Method mt_asInterface = null;
		// asInterface is chosen by name alone, taking the first public method so named.
		Method[] methods = cStub.getMethods();
		for (i = 0; i < methods.length; i++) {
			String methodName = methods[i].getName();
			if (methodName.equals("asInterface")) {
				mt_asInterface = methods[i];
				break;
			}
		}
		// Check
		if (mt_asInterface == null) {
			return false;
		}

		// Invoke AsInterface to initialize
		try {
			// Turns the raw service object into the proxy that every later reflected call is
			// invoked on.
			msMountService = mt_asInterface.invoke(null, service);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// Get other methods
		methods = cIMountService.getMethods();
		// Methods are matched by name only, so an overloaded name keeps whichever matching Method
		// comes last in getMethods order.
		for (i = 0; i < methods.length; i++) {
			String methodName = methods[i].getName();
			if (methodName.equals("setUsbMassStorageEnabled")) {
				setUsbMassStorageEnabled = methods[i];
			} else if (methodName.equals("isUsbMassStorageEnabled")) {
				isUsbMassStorageEnabled = methods[i];
			} else if (methodName.equals("isUsbMassStorageConnected")) {
				isUsbMassStorageConnected = methods[i];
			} else if (methodName.equals("unmountVolume")) {
				unmountVolume = methods[i];
			} else if (methodName.equals("mountVolume")) {
				mountVolume = methods[i];
			} else if (methodName.equals("getVolumeState")) {
				getVolumeState = methods[i];
			}
		}

		// True only when all six names were found; msMountService is already set even when this
		// returns false.
		return isInited();
	}
}
