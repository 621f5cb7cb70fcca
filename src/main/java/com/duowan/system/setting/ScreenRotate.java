/*
 * Reads and writes the accelerometer auto-rotate setting, which is stored as 1 for on and 0 for
 * off.
 */
package com.duowan.system.setting;

import android.content.Context;
import android.provider.Settings;

/**
 * 屏幕旋转
 */
public class ScreenRotate {

    /**
     * 检查是否已经开启屏幕旋转
     * */
    public static boolean isOn(Context context) {

    	int rotateState = 0;
        try {
        	rotateState = android.provider.Settings.System.getInt(context.getContentResolver(), 
        								Settings.System.ACCELEROMETER_ROTATION);
        } catch (Exception e) {
            e.printStackTrace();
            // A setting that is missing or cannot be read counts as off.
            return false;
        }

        // Only exactly 1 counts as on.
        return rotateState == 1;
    }
    
    /**
     * 配置是否屏幕旋转
     * */
    public static boolean setState(Context context, boolean isRotate) {
            return Settings.System.putInt(context.getContentResolver(), 
        	          Settings.System.ACCELEROMETER_ROTATION,  isRotate ? 1 : 0);
    }

}
