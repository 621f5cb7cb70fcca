/*
 * Size conversion and screen state for SDK views; width and height come from DeviceScreen.
 */
package com.duowan.supersdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.duowan.system.hardware.DeviceScreen;

/**
 * Screen helpers for the SDK's views.
 */
public class UIUtils {

    public static int getScreenWidth(Context context) {
        return DeviceScreen.getWidthPixels(context);
    }

    public static int getScreenHeight(Context context) {
        return DeviceScreen.getHeightPixels(context);
    }

    /**
     * dp to pixels, rounded.
     */
    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncation rounds: 10 dp at density 2.75 is 27.5 + 0.5, giving 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The activity's current orientation in SdkInitInfo's terms: 0 landscape, 1 portrait.
     */
    public static int getScreenOrientation(Activity activity) {
        // Any orientation other than landscape, including undefined, counts as portrait; the two
        // ActivityInfo constants returned are 0 and 1.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
