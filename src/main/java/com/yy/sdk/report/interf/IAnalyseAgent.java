/*
 * The setters fix values attached to later reports: channel, product, user id, referrer, zone,
 * platform and whether app lists are reported. onEvent, onEventValue and onError then record
 * events carrying those values. YYAnalyseProxy keeps every implementation so that all can be
 * reached together.
 */
package com.yy.sdk.report.interf;

import android.content.Context;
import android.webkit.WebView;

import com.yy.sdk.report.entity.ExtraInfo;

/**
 * An analyse agent (pas or gas), as the JS bridge and the report handler use it.
 */
public interface IAnalyseAgent {
	void setChannel(String channel);

	void setProduct(String product);

	void setYYUid(String yyuid);

	void setReference(String refUrl);

	void setRefDescription(String refDesc);

	void setGameServiceZone(String gameServiceZone);

	void setWebView(Context context, WebView webV);

	void setAppsReportEnable(boolean appsEnable);

	void setPlatform(String platform);

	void onEvent(Context context, String eventId, String eveDesc, ExtraInfo... extra);

	/**
	 * Same as onEvent, with the count num attached to the event.
	 */
	void onEventValue(Context context, String eventId, String eveDesc, int num, ExtraInfo... extra);

	void onError(String eid, String desc, String error);
}
