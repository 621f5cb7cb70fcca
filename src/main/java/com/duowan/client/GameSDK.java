/*
 * Static entry points a game calls for application start-up, SDK setup and teardown, orientation,
 * login, logout, payment, exit, role and server reporting, resume and pause, and the user-center
 * and forum pages. Each method holds no state of its own. Each one forwards its arguments
 * unchanged to the single SdkManager from SdkManager.getInstance(), so any ordering rules live
 * there. Init results reach the game through the IResultNotifier passed in, and pay takes its
 * fields from a PayOrder.
 */
package com.duowan.client;

import android.app.Activity;
import android.content.Context;

import com.duowan.client.proxy.PayOrder;
import com.duowan.client.proxy.result.IResultNotifier;
import com.yy.yyplaysdk.SdkLog;
import com.yy.yyplaysdk.SdkManager;

/**
 * SDK接口类
 */
public class GameSDK {

	/**
	 * Application onCreate 时调用
	 */
	public static void applicationOnCreate(Context context) {
		SdkManager.getInstance().applicationOnCreate(context);
	}

	/**
	 * SDK 初始化
	 * 
	 * @param orientation 游戏方向
	 * @param notifier
	 *            结果返回
	 */
	public static void init(

			final Activity activity, String appId, String channelId, int orientation, boolean debug,
			boolean isOpenFloatMenu, IResultNotifier notifier) {
		// The marker is logged before delegating, so the log shows the init request even if the
		// manager call throws.
		SdkLog.info("SDKinit:");
		SdkManager.getInstance().init(activity, appId, channelId, orientation, debug, isOpenFloatMenu, notifier);
	}

	/**
	 * 释放SDK
	 */
	public static void terminate(Activity activity) {
		SdkManager.getInstance().terminate(activity);
	}

	/**
	 * 切换横竖屏
	 */
	public static void changeOrientation(int orientation) {
		SdkManager.getInstance().changeOrientation(orientation);
	}

	/**
	 * 登陆
	 */
	public static void login() {
		SdkManager.getInstance().login();
	}

	/**
	 * 登出
	 */
	public static void logout() {
		SdkManager.getInstance().logout();
	}

	/**
	 * 支付
	 */
	public static void pay(PayOrder order) {
		SdkManager.getInstance().pay(order);
	}

	/**
	 * 退出界面
	 */
	public static void exitGame(Activity activity) {
		SdkManager.getInstance().exitGame(activity);
	}

	/**
	 * 上报服务器信息
	 */
	public static void enterServer(String serverId, String roleName, String roleLevel) {
		// The debug line is written before forwarding, and the arguments are joined as they are,
		// so a null shows up as the text null.
		SdkLog.debug("enterGameServer: serveId=" + serverId + " role=" + roleName + " level=" + roleLevel);
		SdkManager.getInstance().enterServer(serverId, roleName, roleLevel);
	}

	/**
	 * 创建角色
	 */
	public static void onRoleCreate(String newRoleName, String roleLevel, String serverId) {
		SdkLog.debug("OnCreateNewRole: role=" + newRoleName + " level=" + roleLevel + " serverId=" + serverId);
		SdkManager.getInstance().onRoleCreate(newRoleName, roleLevel, serverId);
	}

	/**
	 * 角色升级
	 */
	public static void onRoleLevelUp(String newRoleName, String newRoleLevel, String oldRoleLevel, String serverId) {
		SdkLog.debug("OnRoleLevelChanged: role=" + newRoleName + " newLevel=" + newRoleLevel + " serverId=" + serverId);
		SdkManager.getInstance().onRoleLevelUp(newRoleName, newRoleLevel, oldRoleLevel, serverId);
	}
	
	public static void onResume() {
		SdkManager.getInstance().onResume();
	}
	public static void onPause() {
		SdkManager.getInstance().onPause();
	}

	public static void openCpUserCenter(Activity activity) {
		SdkManager.getInstance().openCpUserCenter(activity);
	}

	/**
	 * Both boolean queries return exactly what the manager answers; this class adds no caching or
	 * defaults.
	 */
	public static boolean hasShowCpUserCenter(Activity activity) { return SdkManager.getInstance().hasShowCpUserCenter(activity); }

	public static boolean isShowForum(Activity activity){
		return SdkManager.getInstance().isShowForum(activity);
	}

	public static void toForum(Activity activity){
		SdkManager.getInstance().toForum(activity);
	}
	
}
