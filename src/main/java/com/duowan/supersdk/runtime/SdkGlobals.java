/*
 * Process-wide static settings for the SDK: the Application, the init info with its app id and
 * debug flag, and a helper that runs code on the main thread through MessageCenter's handler.
 */
package com.duowan.supersdk.runtime;

import android.app.Application;
import android.os.Message;

import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.util.DebugLogger;

public class SdkGlobals {

    public static Application app;

    public static String vendorName = "acmegames";
    public static String sdkName = "supersdk";

    public static SdkInitInfo initInfo;

    private static String appId;
    private static boolean debug = true;

    public static void postToMainThread(Runnable r) {
        MessageCenter.getInstance().getHandler().post(r);
    }

    public static void init(Application app) {
        // Once app is set, later calls do not replace it. DeviceInfo is created after this step
        // because its constructor reads SdkGlobals.app.
        if (SdkGlobals.app == null) {
            SdkGlobals.app = app;
        }

        DebugLogger.getInstance();
        DeviceInfo.getInstance();
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        SdkGlobals.appId = appId;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        SdkGlobals.debug = debug;

        // Each change posts DEBUG_MODE_CHANGED to the main thread, where observers registered for
        // that key are notified.
        Message msg = new Message();
        msg.what = SdkMessages.DEBUG_MODE_CHANGED;
        MessageCenter.getInstance().postMessage(msg);
    }

    public static void applyInitInfo(SdkInitInfo info) {
        initInfo = info;

        setAppId(info.appid);
        setDebug(info.debug);
    }

    public static int getOrientation() {
        // Without init info, the orientation falls back to 0.
        if (initInfo != null) {
            return initInfo.oritentation;
        }

        return 0;
    }
}
