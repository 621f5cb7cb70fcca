/*
 * After the application is created, initializes MiCommplatform with an app id and key read from
 * the application's manifest meta-data; the init listener only logs when it finishes. Nothing is
 * done before attach.
 */
package com.duowan.supersdk.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.duowan.supersdk.core.SdkAppExtraInterface;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class XiaomiApplicationAda implements SdkAppExtraInterface {
    @Override
    public void beforeAppAttach(Context context) {

    }

    @Override
    public void afterAppOnCreate(Context context) {
        // Both values come through getApplicationMeta, so each has its first three characters
        // removed and is null when the context is null, the meta-data is absent or the lookup
        // fails.
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(getApplicationMeta(context, "THIRD_XIAOMI_APPID") );
        appInfo.setAppKey(getApplicationMeta(context, "THIRD_XIAOMI_APPKEY"));
        MiCommplatform.Init(context, appInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(List<String> changedPermissions, int resultCode) {
                Log.e("yysdk", "finishInitProcess: " );
            }

            @Override
            public void onMiSplashEnd() {

            }
        });
    }


    /**
     * Reads one meta-data entry of this package by key. A NameNotFoundException or any other
     * exception is printed and leaves the result null.
     */
    private static String getApplicationMeta(Context context, String key) {
        String metaData = null;
        if (context != null) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (null != ai) {
                    if (null != ai.metaData) {
                        Object value = ai.metaData.get(key);
                        // The value's string form loses its first three characters, e.g. a stored
                        // "abc123" becomes "123"; a value shorter than three characters throws
                        // here, and the catch turns that into null.
                        metaData = String.valueOf(value).substring(3);
                    }
                }
            } catch (Exception e) { // PackageManager.NameNotFoundException
                e.printStackTrace();
            }
        }
        return metaData;
    }
}
