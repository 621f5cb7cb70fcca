/*
 * Heuristics for tall screens. isAspetScreen compares the long and short sides of the display, so
 * it gives the same answer in either orientation. getAspetHeight reads the system status bar
 * height, to be used as the cut-out height.
 */
package com.duowan.yyh5new.aspectscreen;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Tall screens (2:1 or longer) are taken to have a notch or cut-out at the top, as high as the
 * status bar.
 */
public class CompatAspetPro {
    private static final float ASPECT_RATIO = 2.0f;

    public static boolean isAspetScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float longSide = Math.max(dm.widthPixels, dm.heightPixels);
        float shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        // 1080x2340 gives about 2.17, so true; 1080x1920 gives about 1.78, so false; exactly 2:1
        // is true. A zero side returns false instead of dividing by zero.
        return shortSide > 0 && longSide / shortSide >= ASPECT_RATIO;
    }

    /**
     * The status bar's height in px, 0 when the system does not give one.
     */
    public static int getAspetHeight(Context context) {
        // getIdentifier returns 0 when the resource name is unknown.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
