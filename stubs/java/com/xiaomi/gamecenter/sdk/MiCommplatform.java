/*
 * Stand-in for com.xiaomi.gamecenter.sdk.MiCommplatform, the Xiaomi game SDK's entry (a sign-in
 * and billing service no registry serves). Only the members the project calls. Answers go to the
 * listener handed in, posted on the main looper as the SDK would: Init finishes with code 0;
 * miLogin answers code 0 with an account made from the MiAppInfo given to Init; miUniPay answers
 * -18004 (not paid) unless a test sets answerPaid, then 0; miAppExit answers 10001, a user who
 * confirms.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;

public class MiCommplatform {

	/**
	 * Only a test sets this: miUniPay then answers paid (0) instead of not paid (-18004).
	 */
	public static boolean answerPaid = false;

	private static final MiCommplatform instance = new MiCommplatform();
	private static MiAppInfo appInfo;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static void Init(Context context, MiAppInfo info, final OnInitProcessListener listener) {
		appInfo = info;
		instance.handler.post(new Runnable() {
			@Override
			public void run() {
				listener.finishInitProcess(new ArrayList<String>(), 0);
				listener.onMiSplashEnd();
			}
		});
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	public void onMainActivityCreate(Activity activity) {
	}

	public void onMainActivityDestory() {
	}

	public void miLogin(Activity activity, final OnLoginProcessListener listener) {
		String appId = appInfo == null ? activity.getPackageName() : appInfo.getAppId();
		long uid = Math.abs((long) String.valueOf(appId).hashCode());
		final MiAccountInfo account = new MiAccountInfo(uid, "mi_session_" + appId + "_" + uid);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.finishLoginProcess(0, account);
			}
		});
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
		final int code = answerPaid ? 0 : -18004;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.finishPayProcess(code);
			}
		});
	}

	public void miAppExit(Activity activity, final OnExitListner listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onExit(10001);
			}
		});
	}
}
