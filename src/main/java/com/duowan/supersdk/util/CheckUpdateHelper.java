/*
 * Builds the URL used to check for an SDK update. buildCheckUpdateUrl takes the SdkConst endpoint
 * and appends a query string from buildUpgradeParams. That query carries the app id, platform,
 * channel, package and device fields from DeviceFinger, each URL-encoded as UTF-8.
 */
package com.duowan.supersdk.util;

import com.duowan.supersdk.app.DeviceFinger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CheckUpdateHelper {

	/**
	 * Returns the upgrade endpoint with the query string from buildUpgradeParams appended after '?'.
	 */
	public static String buildCheckUpdateUrl(String appid, String channelId, String pkgname) {
		StringBuffer sb = new StringBuffer(SdkConst.URL_SDK_UPDATE);
		sb.append("?");
		sb.append(buildUpgradeParams(appid, channelId, pkgname));
		return sb.toString();
	}
	
	private static String buildUpgradeParams(String appId, String channelId, String pkg) {
		// The initial capacity is only a size hint; the map grows to hold all seven keys. HashMap
		// iteration gives no fixed order, so the parameter order in the query can vary.
		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("appId", appId);
		params.put("platform", "Android");
		params.put("channel", channelId);
		params.put("pkg",pkg);
        params.put("sysver", DeviceFinger.getDeviceFinger().os);
        params.put("appver", DeviceFinger.getDeviceFinger().version);
        // The mid and imei are joined by '#', which URLEncoder turns into %23.
        params.put("mid", DeviceFinger.getDeviceFinger().mid+ "#" + DeviceFinger.getDeviceFinger().imei);
        
		StringBuffer sb = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                sb.append('=');
                // A null or empty value is sent as a bare "key=" rather than as the text "null".
                sb.append(JUtils.empty(entry.getValue()) ? "" : URLEncoder.encode(entry.getValue(), "utf-8"));
                sb.append('&');
            }
            // Drops the trailing '&' left by the loop. There are always seven distinct keys, so
            // the buffer is never empty at this point.
            sb.deleteCharAt(sb.length() - 1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtil.error("SdkConst", e);
        }
		
        params.clear();
        
		return sb.toString();
	}
}
