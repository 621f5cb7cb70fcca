/*
 * Static front end for event reporting: init builds the ReportAgent singleton and sets the init
 * flag, and every other call forwards to that agent only while the flag is set. The report
 * overloads chain from one to three arguments down to ReportAgent.report. Before init, a report
 * call logs, sends an exception report and tries reInit from TModule.gMainContext; the event that
 * found it uninitialized is not replayed.
 */
package com.duowan.supersdk.report;

import android.content.Context;

import com.duowan.supersdk.app.TModule;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.excpreport.ExceptionReport;
import com.duowan.supersdk.util.JUtils;
import com.duowan.supersdk.util.LogUtil;

/**
 * 数据上报API接口
 *
 */
public class Report {
	/**
	 * Shared agent that holds the common report fields; null until init runs.
	 */
	private static ReportAgent reportAgent;

	public static String REPORT_EVENT_INIT = "init";

	public static String REPORT_EVENT_INSTALL = "install";

	public static String REPORT_EVENT_LOGIN = "login";

	public static String REPORT_EVENT_LOGINOUT = "loginout";

	public static String REPORT_EVENT_EXIT = "exit";

	public static String REPORT_EVENT_CREATEROLE = "creterole";

	public static String REPORT_EVENT_ENTRYSERVER = "access";

	public static String REPORT_EVENT_ROLEUPDATE = "levelup";

	public static String REPORT_EVENT_ONSCENE = "onscene";

	public static String REPORT_EVENT_INITFAIL = "initfail";

	public static String REPORT_EVENT_LOGINFAIL = "loginfail";

	public static String REPORT_EVENT_LOGINING = "showlogin";

	public static String REPORT_EVENT_GODESKTOP = "goDesktop";

	/**
	 * Gate for every forwarding method; once set it is never cleared here.
	 */
	private static boolean init = false;

	public static void init(Context context) {
		reportAgent = ReportAgent.getInstance(context);
		init = true;
	}

	/**
	 * Re-runs init only when TModule.gMainContext is set; with no context the flag stays false and
	 * each later call repeats this path.
	 */
	private static void reInit() {
		if (TModule.gMainContext != null) {
			init(TModule.gMainContext);
			// 自动初始化上报重要异常，比较重要
			ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "重新初始化上报逻辑");
		}
	}

	public static void report(String action) {
		if (init) {
			// A login first overwrites role id, role name and server id with whatever a new
			// SdkGameDataInfo holds, so a prior role is not sent with the login.
			if (action.equalsIgnoreCase(REPORT_EVENT_LOGIN)) {
				freshGameInfo(new SdkGameDataInfo());
			}
			report(action, null);
		} else {
			LogUtil.info("REPORT", "not init report " + action);
			// 在重要上报未初始化成功前给服务器一个上报
			ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化成功就开始上报");
			reInit();
		}
	}

	public static void report(String action, String actionvalue) {
		if (init) {
			report(action, actionvalue, null);
		} else {
			LogUtil.info("REPORT", "not init report " + action);
			// 在重要上报未初始化成功前给服务器一个上报
			ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化成功就开始上报");
			reInit();
		}
	}

	public static void report(String action, String actionvalue, String extra) {
		if (init) {
			reportAgent.report(action, actionvalue, extra);
		} else {
			LogUtil.info("REPORT", "not init report " + action);
			// 在重要上报未初始化成功前给服务器一个上报
			ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化成功就开始上报");
			reInit();
		}
	}

	/**
	 * Like the setters below, this is silently ignored before init; the value is not stored for
	 * later.
	 */
	public static void setAppId(String id) {
		if (init) {
			reportAgent.setGameid(id);
		}
	}

	public static void setServiceId(String serviceid) {
		if (init) {
			reportAgent.setGser(serviceid);
		}
	}

	public static void setResouce(String rso) {
		if (init) {
			reportAgent.setRso(rso);
		}
	}

	public static void setAdvId(String advid) {
		if (init) {
			reportAgent.setAdvertid(advid);
		}
	}

	/**
	 * Returns "" rather than null before init.
	 */
	public static String getAdvId() {
		if (init) {
			return reportAgent.getAdvertid();
		}
		return "";
	}

	/**
	 * Only numeric text changes the uid: "123" becomes 123L, while "abc" throws, is printed, and
	 * leaves the previous uid in place.
	 */
	public static void setUid(String uid) {
		if (init) {
			try{
				if (!JUtils.empty(uid)) {
					reportAgent.setUid(Long.parseLong(uid));
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	}

	public static void setTuid(String tuid) {
		if (init)
			reportAgent.setTuid(tuid);
	}

	public static void setSdkSource(String source) {
		if (init)
			reportAgent.setSource(source);
	}

	public static void freshGameInfo(SdkGameDataInfo info) {
		if (init) {
			reportAgent.freshGameInfo(info);
		}
	}


	/**
	 * Sends action "heartbeat" with value "60" through the normal two-argument path.
	 */
	public static void reportHeart() {
		if (init) {
			report("heartbeat", "60");
		}
	}

	/**
	 * Stops the agent's queue thread.
	 */
	public static void quit() {
		if (init) {
			reportAgent.quit();
		}
	}
}
