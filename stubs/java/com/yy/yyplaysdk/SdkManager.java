/*
 * Stand-in for the channel's own sign-in/billing SDK, com.yy.yyplaysdk.SdkManager (no registry
 * serves it). Only the members com.duowan.client.GameSDK calls. Each answer goes to the
 * IResultNotifier handed to init, posted on the main looper as the SDK would: init succeeds;
 * login answers an account made from the appId given to init; logout succeeds; pay answers
 * UNPAID unless a test sets answerPaid; exit answers as a user who confirms.
 */
package com.yy.yyplaysdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duowan.client.proxy.PayOrder;
import com.duowan.client.proxy.result.ExitResult;
import com.duowan.client.proxy.result.IResultNotifier;
import com.duowan.client.proxy.result.LoginResult;
import com.duowan.client.proxy.result.PayResult;
import com.duowan.client.proxy.result.Result;

public class SdkManager {

	/**
	 * Only a test sets this: pay then answers paid instead of unpaid.
	 */
	public static boolean answerPaid = false;

	private static final SdkManager instance = new SdkManager();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private IResultNotifier notifier;
	private String appId;

	public static SdkManager getInstance() {
		return instance;
	}

	public void applicationOnCreate(Context context) {
		SdkLog.info("applicationOnCreate: " + context.getPackageName());
	}

	public void init(Activity activity, String appId, String channelId, int orientation, boolean debug,
			boolean isOpenFloatMenu, IResultNotifier notifier) {
		this.appId = appId;
		this.notifier = notifier;
		Result result = new Result(0);
		result.success = true;
		answer(result);
	}

	public void login() {
		LoginResult result = new LoginResult();
		result.success = true;
		result.uid = Math.abs((long) String.valueOf(appId).hashCode());
		result.account = "player_" + appId;
		result.sessionId = "session_" + appId + "_" + result.uid;
		result.nick = result.account;
		answer(result);
	}

	public void logout() {
		Result result = new Result(2);
		result.success = true;
		answer(result);
	}

	public void pay(PayOrder order) {
		PayResult result = new PayResult();
		result.orderId = order.orderId;
		result.success = answerPaid;
		result.reason = answerPaid ? null : "unpaid";
		answer(result);
	}

	public void exitGame(Activity activity) {
		ExitResult result = new ExitResult();
		result.success = true;
		result.isExit = true;
		answer(result);
	}

	public void enterServer(String serverId, String roleName, String roleLevel) {
		SessionInfo.getInstance().serverId = serverId;
		SessionInfo.getInstance().roleId = roleName;
	}

	public void onRoleCreate(String newRoleName, String roleLevel, String serverId) {
		SessionInfo.getInstance().serverId = serverId;
		SessionInfo.getInstance().roleId = newRoleName;
	}

	public void onRoleLevelUp(String newRoleName, String newRoleLevel, String oldRoleLevel, String serverId) {
		SessionInfo.getInstance().serverId = serverId;
		SessionInfo.getInstance().roleId = newRoleName;
	}

	public void terminate(Activity activity) {
	}

	public void changeOrientation(int orientation) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void openCpUserCenter(Activity activity) {
	}

	public boolean hasShowCpUserCenter(Activity activity) {
		return false;
	}

	public boolean isShowForum(Activity activity) {
		return false;
	}

	public void toForum(Activity activity) {
	}

	private void answer(final Result result) {
		final IResultNotifier target = notifier;
		if (target == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				target.onResult(result);
			}
		});
	}
}
