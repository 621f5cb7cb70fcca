/*
 * Holds SDK-wide constants: the version, string keys, result codes, endpoint URLs, HTTP settings,
 * and the client key appended when request parameters are signed. Two helpers read the current app
 * id from TModule and fetch DeviceFinger's parameter map for that app and a given channel.
 */
package com.duowan.supersdk.util;

import com.duowan.supersdk.app.DeviceFinger;
import com.duowan.supersdk.app.TModule;

import java.util.TreeMap;

public class SdkConst {
    public static final String SDK_VERION="1.0.11";
    public static final String SDK_SELFCHANNEL_ID ="YY_SELFCHANNEL_ID";
    public static final String THIRD_SDK_ADAPTER = "THIRD_SDK_ADAPTER";
    public static final String RESOUCE_ERROR_NOT_NET ="网络不可用，请检查网络连接";
    /**
     * Result codes: 0 means success, and init, login and pay failures each get a distinct code.
     */
    public static final int INIT_FAIL_CODE = 103;
    public static final int LOGIN_FAIL_CODE = 101;
    public static final int PAY_FAIL_CODE = 102;
    public static final int SUCCESS_CODE = 0;
    /**
     * Appended unencoded to the sorted "k=v&..." string before MD5 in the URL builders.
     */
    public static final String CLIENTKEY = "YOUR_CLIENT_KEY";
    public static final String URL_SDK_CHECK = "https://sdk-login.example/check.do";
    public static final String URL_SDK_INIT = "https://sdk-login.example/init.do";
    public static final String URL_SDK_UPDATE = "https://upgrade.example/api/app/upgrade";
    public static final int HTTP_SUCCESS_CODE = 200;
    public static final int HTTP_TIMEOUT = 5000;
    public static final int BASIC_PERMISSION_REQUEST_CODE = 0x2e716;
    public static final String YYSDK_FLASH_SWITCH="YYSDK_FLASH_SWITCH";
    public static final String YYSDK_GAME_MAIN_ACT="YYSDK_GAME_MAIN_ACT";
    public static String getCurrentAppId(){
       return   TModule.getAppId();
    }
    /**
     * Reads the app id at call time, so the map reflects TModule's current value.
     */
    public static TreeMap<String, String> getDeviceInfo(String channel) {
        return DeviceFinger.getDeviceFinger().getDeviceInfo(getCurrentAppId(), channel);
    }
}
