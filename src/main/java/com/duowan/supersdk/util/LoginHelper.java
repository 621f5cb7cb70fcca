/*
 * Builds the signed login-check URL. Device fields from DeviceFinger for the app and channel are
 * combined with source, code and the optional sdkSource and selfExtra. The sorted pairs are signed
 * with MD5, then URL-encoded as UTF-8 after URL_SDK_CHECK and a '?', in the same way as the init
 * URL.
 */
package com.duowan.supersdk.util;

import android.text.TextUtils;

import com.duowan.supersdk.app.DeviceFinger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class LoginHelper {
    /**
     * 登录验证
     */
    public static String buildLoginCheckUrl(String appId, String channelId, String souce, String chlloginjson,
                                            String sdkSource) {
        // Passes null extras, so no selfExtra parameter is added.
        return buildLoginCheckUrl(appId, channelId, souce, chlloginjson, sdkSource, null);
    }

    public static String buildLoginCheckUrl(String appId, String channelId, String souce, String chlloginjson,
                                            String sdkSource, String extras) {
        StringBuffer sb = new StringBuffer(SdkConst.URL_SDK_CHECK);
        sb.append("?");
        sb.append(buildLoginCheckParams(appId, channelId, souce, chlloginjson, sdkSource, extras));
        LogUtil.debug(InitHelper.class, sb.toString());
        return sb.toString();
    }

    /**
     * check参数的生成
     */
    private static String buildLoginCheckParams(String appId, String channelId, String souce, String chlLoginJson,
                                                String sdkSource, String extra) {
        TreeMap<String, String> tParams = DeviceFinger.getDeviceFinger().getDeviceInfo(appId, channelId);
        tParams.put("source", souce);
        tParams.put("code", chlLoginJson);
        // Optional values that are null or empty are left out entirely, so they affect neither the
        // sign nor the query. source and code are always put, even when null.
        if (!TextUtils.isEmpty(sdkSource))
            tParams.put("sdkSource", sdkSource);
        if (!TextUtils.isEmpty(extra))
            tParams.put("selfExtra", extra);
        // The sign input is the raw, unencoded "k=v" pairs joined by '&', with CLIENTKEY appended
        // directly. For example, "a=1&b=2" becomes "a=1&b=2" + CLIENTKEY before MD5. A null value
        // is signed as empty, as it is sent.
        StringBuffer sb = new StringBuffer();

        try {
            for (Map.Entry<String, String> entry : tParams.entrySet()) {
                sb.append(entry.getKey()).append('=').append(JUtils.empty(entry.getValue()) ? "" : entry.getValue()).append('&');
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(SdkConst.CLIENTKEY);
        // Put after the signing pass so the sign does not hash itself; the TreeMap then places it
        // in key order in the query.
        tParams.put("sign", JUtils.md5(sb.toString()).toLowerCase());

        sb.setLength(0);
        try {
            for (Map.Entry<String, String> entry : tParams.entrySet()) {
                sb.append(URLEncoder.encode(entry.getKey(), "utf-8"))
                        .append('=')
                        .append(JUtils.empty(entry.getValue()) ? "" : URLEncoder.encode(entry.getValue(), "utf-8")).append(
                        '&');
            }
            // Runs inside the try, so if encoding fails the trailing '&' stays and the partial
            // string is returned.
            sb.deleteCharAt(sb.length() - 1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        tParams.clear();
        return sb.toString();
    }
}
