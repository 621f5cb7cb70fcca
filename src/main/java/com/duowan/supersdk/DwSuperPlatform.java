/*
 * Static facade a game uses to drive a proxied channel SDK. Every public method gets the instance
 * from ProxySdk.createIntance() and forwards its arguments. The calls cover application and
 * activity lifecycle hooks, init, login, pay, logout, exit and game-data reporting. They also
 * cover optional channel features such as the user center, forum, adult checks, customer service
 * and phone binding. The only state kept here is lastClickTime: login reads it through isFastClick
 * to drop repeated requests, and logout clears it so a new login is not held back.
 */
package com.duowan.supersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.duowan.supersdk.core.ProxySdk;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.entity.SdkPayOrder;
import com.duowan.supersdk.result.IResultListener;

/**
 * All the interface tag that the SDK provide.
 */
public class DwSuperPlatform {

	
	
	
	/**
	 * Minimum gap in milliseconds between two accepted login calls. isFastClick compares against
	 * it with >=, so a gap of exactly 5000 ms is accepted.
	 */
	private static final int MIN_DELAY_TIME = 5000;  // 两次点击间隔不能少于5000ms
	/**
	 * Time of the last login attempt, whether it was accepted or not; it starts at 0 and logout
	 * sets it back to 0.
	 */
	private static long lastClickTime;
/**
 *  Mandatory
 */
	public static void init(final Activity activity, final SdkInitInfo initInfo, IResultListener listener) {
		ProxySdk.createIntance().init(activity, initInfo, listener);
	}
/**
 * Mandatory
 */
	public static void login(final Activity activity) {
		// Login is dropped when isFastClick reports a repeat within MIN_DELAY_TIME, and the caller
		// gets no signal that it was dropped.
		if(!isFastClick() ) {
			ProxySdk.createIntance().login(activity);
		}
	}
/**
 * Mandatory
 */

	public static void pay(Activity activity, SdkPayOrder payOrder) {
		ProxySdk.createIntance().pay(activity, payOrder);
	}
/**
 * Mandatory
 */
	public static void exitGame(Activity activity) {
		ProxySdk.createIntance().exitGame(activity);
	}
/**
 * Mandatory
 */		
	public static void logout(Activity activity) {
		// Clearing the timestamp lets the next login pass the throttle, since the current time
		// minus 0 is far above 5000 ms.
		lastClickTime=0;
		ProxySdk.createIntance().logout(activity);
	}

	/**
	 * must return channel code. Mandatory
	 */
	public static String getChannelCode() {
		return ProxySdk.createIntance().getChannelCode();
	}

	/**
	 * Mandatory
	 * <p>
	 *     eg:上传服务器信息
	 * </p>
	 */
	public static void reportGameData(Activity activity, SdkGameDataInfo gameData) {
		// Game data such as server info goes to the proxy's colGameData method.
		ProxySdk.createIntance().colGameData(activity, gameData);
	}


	/**
	 * Must be called in rewrite attachBaseContext(Context base) on the first line of the Application. Mandatory
	 */
	public static void beforeAppAttach(Context context) {
		ProxySdk.createIntance().beforeAppAttach(context);
	}
	
	/**
	 * Must be called in onCreate(). Mandatory
	 */
	public static void afterAppOnCreate(Context context) {
		ProxySdk.createIntance().afterAppOnCreate(context);
	}
	
	/**
	 * Must be called in Activity#onStart(). Mandatory
	 */
	public static void onStart(Activity activity) {
		ProxySdk.createIntance().onStart(activity);
	}

	public static void onResume(Activity activity) {
		ProxySdk.createIntance().onResume(activity);
	}

	public static void onPause(Activity activity) {
		ProxySdk.createIntance().onPause(activity);
	}

	/**
	 * Mandatory
	 */
	public static void changeOrientation(Activity activity, int orientation) {
		ProxySdk.createIntance().changeOrientation(activity, orientation);
	}

	/**
	 * Must be called in Activity#onStop().
	 */
	public static void onStop(Activity activity) {
		ProxySdk.createIntance().onStop(activity);
	}

	/**
	 * Should be called in Activity#onNewIntent(Intent intent).
	 */
	public static void onNewIntent(Activity activity, Intent intent) {
		ProxySdk.createIntance().onNewIntent(activity, intent);
	}

	/**
	 * Must be called in Activity#onDestroy(). Mandatory
	 */
	public static void onDestroy(Activity activity) {
		ProxySdk.createIntance().onDestroy(activity);
	}

	/**
	 * Must be called in Activity#onRestart(). Mandatory
	 */
	public static void onRestart(Activity activity) {
		ProxySdk.createIntance().onRestart(activity);
	}

	/**
	 * Must be called in activity#onActivityResult(). Mandatory
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		ProxySdk.createIntance().onActivityResult(activity, requestCode, resultCode, data);
	}

	public static void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults){
		// The instance returned here is not used; the permission result is then passed to a static
		// method of ProxySdk.
		ProxySdk.createIntance();
		ProxySdk.onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
	}

	/**
	 * Mandatory
	 */
	public static String getSdkSource(Activity activity) { return ProxySdk.createIntance().getSdkSource(activity); }


	/**
	 * Optional
	 */
	public static void openUserCenter(Activity activity) { ProxySdk.createIntance().openUserCenter(activity); }


	/**
	 * Optional
	 */
	public static boolean needShowUserCenter(Activity activity) { return ProxySdk.createIntance().needShowUserCenter(activity); }

	/**
	 * Optional
	 */
	public static boolean isShowForum(Activity activity){
		return ProxySdk.createIntance().isShowForum(activity);
	}

	/**
	 * Optional
	 */
	public static void toForum(Activity activity){
		ProxySdk.createIntance().toForum(activity);

	}


	/**
	 * Optional
	 */
	public static boolean isSupportAccountSwitch(Activity activity) { return ProxySdk.createIntance().isSupportAccountSwitch(activity); }


	/**
	 * Optional
	 */
	public static int getAdultStatus(Activity activity) { return ProxySdk.createIntance().getAdultStatus(activity); }

	/**
	 * Optional
	 */
	public static boolean isSupportFcm(Activity activity) { return ProxySdk.createIntance().isSupportFcm(activity); }

	/**
	 * Optional
	 */
	public static void verifyAdult(Activity activity) { ProxySdk.createIntance().verifyAdult(activity); }



	public static void openCustomerServicePage(Activity activity){ProxySdk.createIntance().openCustomerServicePage(activity);}

	/**
	 * Optional
	 */
	public static boolean isSupportCustomerService(Activity activity) { return ProxySdk.createIntance().isSupportCustomerService(activity); }


	/**输入手机号码以及验证码验证绑定手机
	 */
	public static void checkBindPhone(Activity activity) { ProxySdk.createIntance().checkBindPhone(activity);}

	//绑定手机弹框
	public static void showBindPhoneView( Activity activity) { ProxySdk.createIntance().showBindPhoneView(activity); }

	//渠道是否支持绑定手机
	public static boolean  isSupportBindPhone(Activity activity){return ProxySdk.createIntance().isSupportBindPhone(activity);}
	//防止快速点击

    private static boolean isFastClick() {
        // Example: with lastClickTime at 0, a call at 10000 returns false. A call at 12000 returns
        // true and moves lastClickTime to 12000, and a call at 16000 is still within 5000 ms and
        // returns true. A call at 17001 returns false. Because the timestamp is updated on every
        // call, repeated taps keep extending the blocked window.
        long currentTime = System.currentTimeMillis();
        boolean isDelay = false;
        if (currentTime - lastClickTime >= MIN_DELAY_TIME) {
            isDelay = false;
        } else {
            isDelay = true;
        }
        lastClickTime = currentTime;
        return isDelay;
    }

}
