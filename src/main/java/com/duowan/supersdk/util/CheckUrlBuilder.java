/*
 * Builds the login check URL. Device parameters and the caller's values go into a key-sorted map.
 * A digest over their raw values is added as the sign parameter, and the whole map is then sent as
 * a URL-encoded query string.
 */
package com.duowan.supersdk.util;

import android.text.TextUtils;

import com.duowan.supersdk.runtime.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map.Entry;
import java.util.TreeMap;

public class CheckUrlBuilder {

	/**
	 * Same as the six-argument form, with no selfExtra parameter.
	 */
	public static String buildCheckUrl(String appId, String channelId,
									   String source, String channelCode, String loginSource) {
		return buildCheckUrl(appId, channelId, source, channelCode, loginSource, null);
	}

	public static String buildCheckUrl(String appId, String channelId,
									   String source, String channelCode, String loginSource, String extra) {
		StringBuffer buffer = new StringBuffer("https://login.example/check.do");
		buffer.append("?");
		buffer.append(buildSignedQuery(appId, channelId, source, channelCode, loginSource, extra));
		DebugLogger.log(InitUrlBuilder.class, buffer.toString());
		return buffer.toString();
	}

	private static String buildSignedQuery(String appId, String channelId,
										   String source, String channelCode, String loginSource, String extra) {
		// TreeMap keeps the keys sorted, so the signed string and the sent query list parameters
		// in the same alphabetical order.
		TreeMap<String, String> params = DeviceInfo.getInstance().buildParams(appId, channelId);
		params.put("source", source);
		params.put("code", channelCode);
		// A null or empty loginSource or extra is left out entirely, so it takes no part in the
		// sign.
		if(!TextUtils.isEmpty(loginSource)){
		  params.put("sdkSource",loginSource);
		}
		if(!TextUtils.isEmpty(extra)){
         params.put("selfExtra", extra);
		}
		StringBuffer buffer = new StringBuffer();
		try {
			for (Entry<String, String> entry : params.entrySet()) {
				// The signing string uses raw values, a null one as empty. Only the sent query below
				// is URL-encoded.
				buffer.append(entry.getKey()).append('=')
						.append(CommonUtils.isEmpty(entry.getValue()) ? "" : entry.getValue());
				buffer.append('&');
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Drops the trailing '&' before the fixed suffix is appended and the result digested. sign
		// is put into the map only after this, so it is never part of its own input.
		buffer.deleteCharAt(buffer.length() - 1);
		buffer.append("SIGN_SALT_PLACEHOLDER");
		params.put("sign", CommonUtils.digest(buffer.toString()).toLowerCase());
		buffer.setLength(0);
		try {
			// Example: a source of "a b" is signed as a b but sent as source=a+b. sign appears at
			// its sorted position in the query, not at the end.
			for (Entry<String, String> entry : params.entrySet()) {
				buffer.append(URLEncoder.encode(entry.getKey(), "utf-8"))
						.append('=')
						.append((CommonUtils.isEmpty(entry.getValue()) ? ""
								: URLEncoder.encode(entry.getValue(), "utf-8")));

				buffer.append('&');
			}
			buffer.deleteCharAt(buffer.length() - 1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.clear();
		return buffer.toString();
	}

}
