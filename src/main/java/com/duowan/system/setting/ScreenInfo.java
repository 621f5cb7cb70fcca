/*
 * Wraps screen-related system settings: the screen-off timeout, the brightness mode, the
 * brightness level, and a PowerManager check of whether the screen is on. The getters read
 * Settings.System and return 0 or false when the read throws, so a failed read looks the same as a
 * stored zero or off. The setters hand back putInt's result. setBrightness both stores the system
 * value and, when given a window, applies the same level to that window at once.
 */
package com.duowan.system.setting;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕属性
 */
public class ScreenInfo {

    /**
     * 获取亮灭时间
     * */
    public static int getLightTimeout(Context context) {
	// Stays 0 when the setting is absent, because the getInt overload without a default throws
	// SettingNotFoundException, which is caught below.
	int timeout  = 0;
	try {
	    timeout = android.provider.Settings.System.getInt( 
		context.getContentResolver(), 
		                android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	    
	return timeout;
    }

    /**
     * 配置亮灭时间
     * */
    public static boolean setLightTimeout(Context context, int time) {
	// The value is stored as given, in milliseconds, with no range check.
	return android.provider.Settings.System.putInt( 
		context.getContentResolver(), 
		            android.provider.Settings.System.SCREEN_OFF_TIMEOUT, time);

    }
    
    /**
     * 检查是否已经开启自动亮度
     * */
    public static boolean isAutoBrightness(Context context) {
        boolean mode = false;
       try {
            // Both branches run the same read; the result is true only when the stored mode equals
            // SCREEN_BRIGHTNESS_MODE_AUTOMATIC, and a missing setting leaves it false.
            if (android.os.Build.VERSION.SDK_INT >= 8) {
                mode = Settings.System.getInt(context.getContentResolver(), 
                        Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            } else {
        	mode = android.provider.Settings.System.getInt(context.getContentResolver(), 
        		                      Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            }
       }  catch (Exception e) {
	    e.printStackTrace();
	}
        
        return mode;
    }
    
    /**
     * 配置是否自动亮度
     * */
    public static boolean setAutoBrightness(Context context, boolean isAuto) {
        // Both paths write the same values.
        if (android.os.Build.VERSION.SDK_INT >= 8) {
          if (isAuto) {
                return Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
          }  else {
                return Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        }
        
      
        // Reached only when SDK_INT is below 8.
        if (isAuto) {
            return android.provider.Settings.System.putInt(context.getContentResolver(),
                           Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            return android.provider.Settings.System.putInt(context.getContentResolver(),
        	               Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
    }

    /**
     * 获取屏幕亮度
     * */
   public static int getBrightness(Context context) {

           int num = 0;
       try {
           // Falls back to 0 when the setting cannot be read.
           num = android.provider.Settings.System.getInt(context.getContentResolver(), 
                                                         android.provider.Settings.System.SCREEN_BRIGHTNESS);
           
       } catch (Exception e) {
           e.printStackTrace();
       }
            
        return num;
         
    }

   
    /**
     * 手动设置屏幕亮度
     * */
    public static boolean setBrightness(Context context, Window win ,int num) {
        
         // Accepts only 0 to 255, the range of SCREEN_BRIGHTNESS; a value outside it returns false
         // before anything is written.
         if (num < 0 || num > 255) return false;
         // Returns before touching the window if the system write fails, so the window changes
         // only once the setting is stored.
         if (! android.provider.Settings.System.putInt(context.getContentResolver(), 
        	 android.provider.Settings.System.SCREEN_BRIGHTNESS, num))  return false;
         
         if (win != null) {
             WindowManager.LayoutParams lay = win.getAttributes();
             // Maps the 0 to 255 level onto the window's 0.0 to 1.0 scale; for example, 128 gives
             // about 0.502.
             lay.screenBrightness  = num / 255f;
             // The changed attributes take effect on the window only once they are passed back
             // through setAttributes.
             win.setAttributes(lay);
         }
         
         return true;
    } 
    
    /**
     * 测量亮灭屏幕
     * */
    public static boolean isScreenOn(Context context) {
	 PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

	  return pm.isScreenOn();
    }
}
