package com.yy.sdk.report.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.yy.sdk.common.ReportLog;
import com.yy.sdk.report.entity.ExtraInfo;
import com.yy.sdk.report.interf.IAnalyseAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Exposes the report calls to page script through the WebView JavaScript bridge. Methods marked
 * JavascriptInterface are called on a bridge thread, not the main thread.
 */
@SuppressLint("SetJavaScriptEnabled")
public class JSMethodHandler {
	private IAnalyseAgent mAgent;
	private Context mContext;
	private static final String UNDEFINED = "undefined";
	/**
	 * This is the two-character text of two double quotes, not the empty string.
	 */
	private static final String EMPTY = "\"\"";

	public JSMethodHandler(Context context, IAnalyseAgent agent) {
		this.mAgent = agent;
		mContext = context;
	}

	/**
	 * Record and report the event.
	 * 
	 * @param eventId
	 * @param label
	 */
	@JavascriptInterface
	public void onEvent(String eventId, String label) {
		ReportLog.d("onEvent()");
		mAgent.onEvent(mContext, eventId, label);
	}

	/**
	 * Record and report the event with some parameters given as a JSON object
	 * string.
	 * 
	 * @param eventId
	 * @param label
	 * @param params
	 */
	@JavascriptInterface
	public void onEvent(String eventId, String label, String params) {
		// Parameters that are missing or not usable leave the extra info null. Malformed JSON
		// gives an empty array instead.
		ExtraInfo[] extraInfo = null;
		if (isParamLegal(params)) {
			List<ExtraInfo> extraInfoList = convertJsonStringToList(params);
			try {
				extraInfo = extraInfoList.toArray(new ExtraInfo[extraInfoList
						.size()]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mAgent.onEvent(mContext, eventId, label, extraInfo);
	}

	@JavascriptInterface
	public void onError(String type, String message, String contextIno) {
		mAgent.onError(type, message, contextIno);
	}

	/**
	 * Record and report the event with some parameters given as a JSON object
	 * string and a value that can be use for statistics.
	 * 
	 * @param eventId
	 * @param label
	 * @param params
	 * @param value
	 */
	@JavascriptInterface
	public void onEventValue(String eventId, String label, String params,
			int value) {
		ExtraInfo[] extraInfo = null;
		if (isParamLegal(params)) {
			List<ExtraInfo> extraInfoList = convertJsonStringToList(params);
			try {
				extraInfo = extraInfoList.toArray(new ExtraInfo[extraInfoList
						.size()]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mAgent.onEventValue(mContext, eventId, label, value, extraInfo);
	}

	/**
	 * Null, empty, the two-quote text and "undefined" all count as no parameters.
	 */
	private boolean isParamLegal(String params) {

		if (TextUtils.isEmpty(params)) {
			return false;
		}

		if (EMPTY.equals(params)) {
			return false;
		}

		if (UNDEFINED.equals(params)) {
			return false;
		}

		return true;
	}

	/**
	 * Every value is read as text, so a number like 3 becomes "3" and a nested object becomes its
	 * JSON text. A parse failure returns an empty list, never null.
	 */
	private List<ExtraInfo> convertJsonStringToList(String params) {
		List<ExtraInfo> parmetersList = new ArrayList<ExtraInfo>();

		try {
			JSONObject jsonObject = new JSONObject(params);
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = jsonObject.getString(key);
				ExtraInfo extraInfo = new ExtraInfo();
				extraInfo.setKey(key);
				extraInfo.setValue(value);
				parmetersList.add(extraInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parmetersList;
	}
}
