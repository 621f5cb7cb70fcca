/*
 * Each method forwards to the JUtils helper of a different name and adds nothing.
 */
package com.duowan.supersdk.util;

import android.content.Context;

/**
 * The older stack's names for the JUtils helpers.
 */
public class CommonUtils extends JUtils {

    public static String getMetaData(Context context, String metaName) {
        return getApplicationMeta(context, metaName);
    }

    public static boolean isEmpty(CharSequence s) {
        return empty(s);
    }

    public static String digest(String s) {
        return md5(s);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static void showToast(String msg) {
        toast(msg);
    }

    public static void prepareEnvironment(Context context) {
        // Writes the channel file through JUtils.
        saveChannelFile(context);
    }

    public static String readAdvertId(Context context) {
        return getAdvertidFromFile(context);
    }

    public static String getChannelName(Context context) {
        // Returns whatever getChannelId returns, not a separate name.
        return getChannelId(context);
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * getNetworkName and getNetworkOperator both return getMobileOpe, so they always give the same
     * value.
     */
    public static String getNetworkName(Context context) {
        return getMobileOpe(context);
    }

    public static String getNetworkOperator(Context context) {
        return getMobileOpe(context);
    }
}
