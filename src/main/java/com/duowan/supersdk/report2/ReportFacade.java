/*
 * Static entry point over the single ReportClient. init stores the client and sets initialized,
 * which is never cleared; report, reportWithValue and reportWithExtra each forward down that chain
 * to track, while setters forward only once initialized and otherwise drop their value silently. A
 * report before init logs, files an exception report and retries init from SdkGlobals.app, but the
 * event that triggered it is not sent.
 */
package com.duowan.supersdk.report2;

import android.content.Context;

import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.excpreport.ExceptionReport;
import com.duowan.supersdk.runtime.SdkGlobals;
import com.duowan.supersdk.util.CommonUtils;
import com.duowan.supersdk.util.DebugLogger;

public class ReportFacade {

	public static String initEvent = "init"; // 初始化事件
	public static String installEvent = "install";// 安装事件
	public static String loginEvent = "login";// 登录事件
	public static String loginOutEvent = "loginout";// 注销事件
	public static String exitEvent = "exit";// 退出事件
	public static String createRoleEvent = "creterole";// 创建角色事件
	public static String accessEvent = "access";
	public static String levelUpEvent = "levelup";
	public static String onSceneEvent = "onscene";
	public static String initFailEvent = "initfail"; // 初始化失败事件
	public static String loginFailEvent = "loginfail";// 登录失败事件
	public static String showLoginEvent = "showlogin";// 显示登录界面
	public static String goDesktopEvent = "goDesktop"; // 返回桌面事件
	
	private static boolean initialized;
	private static ReportClient reporter;

	public static void init(Context context) {
		reporter = ReportClient.getInstance(context);
		initialized = true;
	}

	/**
	 * Does nothing while SdkGlobals.app is null, so each later report call retries again.
	 */
	private static void retryInitReport(){
		if(SdkGlobals.app != null){
			init(SdkGlobals.app);
			ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "重新初始化上报逻辑");
		}
	}
	
	public static void report(String action) {
		if (initialized) {
			// action must be non-null; a login event, matched ignoring case, first overwrites the
			// role and server fields from a fresh SdkGameDataInfo.
			if(action.equalsIgnoreCase(loginEvent)){
				reportGameData(new SdkGameDataInfo());
			}
			
			// A null value and null extra reach track, where the null extra rebuilds the default
			// imei and tuid JSON.
			reportWithValue(action, null);
		} else {
			DebugLogger.log("REPORT", "not init report "+ action);
			ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化成功就开始上报");
			retryInitReport();
		}
	}

	public static void reportWithValue(String action, String value) {
		if (initialized) {
			reportWithExtra(action, value, null);
		} else {
			DebugLogger.log("REPORT", "not init report "+ action);
			ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化成功就开始上报");
			retryInitReport();
		}
	}

	public static void reportWithExtra(String action, String value, String extra) {
		if (initialized) {
			reporter.track(action, value, extra);
		} else {
			DebugLogger.log("REPORT", "not init report "+ action);
			ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化成功就开始上报");
			retryInitReport();
		}
	}
	
	public static void setGameId(String gameId){
		if (initialized) {
			reporter.setGameId(gameId);
		}
	}
	
	public static void setCompany(String company){
		if (initialized) {
			reporter.setCompany(company);
		}
	}
	
	public static void setAdvertId(String advertId){
		if (initialized) {
			reporter.setAdvertId(advertId);
		}
	}
	
	public static String getAdvertId(){
		return initialized?reporter.getAdvertId():"";
	}

	/**
	 * An empty uid is ignored, and a non-numeric one throws NumberFormatException, which is
	 * caught, leaving the previous uid.
	 */
	public static void setUid(String uid) {
		if (initialized) {
			try {
				if (!CommonUtils.isEmpty(uid)) {
					reporter.setUid(Long.parseLong(uid));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setTuid(String tuid) {
		if (initialized) {
			reporter.setTuid(tuid);
		}
	}
	
	public static void setSource(String source){
		if (initialized) {
			reporter.setSource(source);
		}
	}

	public static void reportGameData(SdkGameDataInfo info){
		if(initialized){
			reporter.applyGameData(info);
		}
	}
	
	/**
	 * Before init this does nothing, with no log or init retry, unlike the report methods.
	 */
	public static void sendHeartbeat() {
		if (initialized) {
			reportWithValue("heartbeat","60");
		}
	}
	
}
