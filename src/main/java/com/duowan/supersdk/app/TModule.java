/*
 * Holds process-wide static SDK state, namely the application context, app id, debug flag and init
 * config, and wraps MessageManager's handler to post, delay or cancel Runnables. setApplication
 * must run before DeviceFinger is first used, because its constructor reads gMainContext.
 */
package com.duowan.supersdk.app;

import android.app.Application;
import android.os.Message;

import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.util.LogUtil;

public class TModule {

	public static Application gMainContext = null;
	public static String gCompanyName = "examplecorp";
	public static String gAppName = "supersdk";

	/** 通过MessageManager的Handler投递任务 */
	public static void runAsync(Runnable r) {
		MessageManager.getInstance().getHandler().post(r);
	}

	/** 通过MessageManager的Handler延迟投递任务 */
	public static void runAsyncDelayed(Runnable r, long delayMillis) {
		MessageManager.getInstance().getHandler().postDelayed(r, delayMillis);
	}

	/** 移除已投递到MessageManager的Handler中的任务 */
	public static void removeAsync(Runnable r) {
		MessageManager.getInstance().getHandler().removeCallbacks(r);
	}

	/**
	 * Only the first Application is kept; a later call leaves the context alone but still
	 * registers the log observer again.
	 */
	public static void setApplication(Application app) {
		if (gMainContext == null) {
			gMainContext = app;
		}
		// 注册log打印机制
		LogUtil.registerObserver();
		// 初始化设备指纹
		DeviceFinger.getDeviceFinger();
	}
	

	private static String AppId = null;
	/**
	 * Stays true until setIsDebug runs, for example through setSdkInitInfo.
	 */
	private static boolean isDebug = true;
	public static SdkInitInfo mGameInfoConfig;

	public static String getAppId() {
		return AppId;
	}

	public static void setAppId(String appId) {
		TModule.AppId = appId;
	}

	public static boolean getIsDebug() {
		return isDebug;
	}

	public static void setIsDebug(boolean isDebug) {
		TModule.isDebug = isDebug;
		// 通知debug改变
		Message message = new Message();
		message.what = MessageConst.MESSAGE_DEBUG_CHANGE;
		MessageManager.getInstance().sendNotifyMessage(message);
	}
	
	public static void setSdkInitInfo(SdkInitInfo info){
		mGameInfoConfig = info;
		// info must be non-null; a null argument throws here after mGameInfoConfig has already
		// been set to null.
		setAppId(info.appid);
		setIsDebug(info.debug);
	}
	
	public static int getGameOrientation(){
		if(mGameInfoConfig != null)
			return mGameInfoConfig.oritentation;
		return 0;
	}
}
