/*
 * Reads and writes the system haptic feedback setting in Settings.System, treating any nonzero
 * stored value as on and writing 1 for on and 0 for off.
 */
package com.duowan.system.setting;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * 触感反馈
 */
public class HapticFeedback {

    /**
     * 检查是否已经开启触感反馈
     * */
    public static boolean isOn(Context context) {

            // A missing setting falls back to the default 0 and so reads as off.
            return Settings.System.getInt(context.getContentResolver(),
                            Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;


    }

    /**
     * 配置是否触感反馈
     * */
    public static boolean setState(Context context, boolean state) {

        ContentResolver resolver= context.getContentResolver();

            if (state) {
                // Returns putInt's result, so false means the setting was not written.
                return Settings.System.putInt(resolver,
                        Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
            } else {
                return Settings.System.putInt(resolver,
                        Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
            }

    }


}
