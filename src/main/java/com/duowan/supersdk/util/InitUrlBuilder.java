/*
 * Builds the signed GET URL for the init endpoint. Device parameters from DeviceInfo are kept in a
 * TreeMap, so they are sorted by key. They are joined raw with CLIENTKEY appended and hashed with
 * MD5 to give a lowercase sign. Every pair, including sign, is then URL-encoded as UTF-8 and
 * appended after URL_SDK_INIT and a '?'.
 */
package com.duowan.supersdk.util;

import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.runtime.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class InitUrlBuilder {

    public static String buildInitUrl(SdkInitInfo initInfo, String sdkFinChannelGroup) {
        StringBuffer buffer = new StringBuffer(SdkConst.URL_SDK_INIT);
        buffer.append("?");
        buffer.append(buildInitParams(initInfo.appid, sdkFinChannelGroup));
        DebugLogger.debug(InitUrlBuilder.class, buffer.toString());
        return buffer.toString();
    }

    /**
     * 构建接口参数
     */
    private static String buildInitParams(String appId, String sdkFinChannelGroup) {
        TreeMap<String, String> map = DeviceInfo.getInstance().buildParams(appId, sdkFinChannelGroup);
        StringBuffer buffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                buffer.append(entry.getKey()).append('=').append(CommonUtils.empty(entry.getValue()) ? "" : entry.getValue()).append('&');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops the trailing '&' before CLIENTKEY is appended, so "a=1&b=2&" becomes "a=1&b=2" +
        // CLIENTKEY; this assumes the map held at least one entry.
        buffer.deleteCharAt(buffer.length() - 1);
        buffer.append(SdkConst.CLIENTKEY);
        // The sign entry is put only after the signing pass, so it is not part of its own hash. As
        // a TreeMap key it then falls into sorted position in the encoded query.
        map.put("sign", CommonUtils.md5(buffer.toString()).toLowerCase());

        buffer.setLength(0);
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                buffer.append(URLEncoder.encode(entry.getKey(), "utf-8"))
                        .append('=')
                        .append(CommonUtils.empty(entry.getValue()) ? "" : URLEncoder.encode(entry.getValue(), "utf-8")).append(
                        '&');
            }
            // Null or empty values are sent as "key=" with nothing after the '=', which matches
            // how they were signed.
            buffer.deleteCharAt(buffer.length() - 1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            DebugLogger.error("SdkConst", e);
        }
        map.clear();
        return buffer.toString();
    }

}
