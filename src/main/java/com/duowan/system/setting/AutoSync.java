/*
 * Reads and sets the device-wide master auto-sync flag through static ContentResolver calls;
 * neither method uses its Context argument.
 */
package com.duowan.system.setting;

import android.content.ContentResolver;
import android.content.Context;

/**
 * 自动同步
 */
public class AutoSync {

    /**
     * 检查是否已经开启自动同步
     * */
    public static boolean isOn(Context context) {

            return ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * 配置是否自动同步
     * */
    public static boolean setState(Context context, boolean state) {
        ContentResolver.setMasterSyncAutomatically(state);

        // Reports success in every case, because setMasterSyncAutomatically returns nothing.
        return true;
    }

}
