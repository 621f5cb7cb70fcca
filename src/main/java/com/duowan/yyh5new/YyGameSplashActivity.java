/*
 * A splash screen that shows up to three asset images in order, each for its own duration, then
 * opens MainActivity and finishes. initImgs reads the durations from Utils.getImgProperties and
 * loads YYS0.png to YYS2.png into an insertion-ordered map. showImgs then steps through that map
 * one entry per delayed call on mHideHandler. With no images, it shows
 * Utils.getDecodeBitmapFromAsset for 3 seconds instead.
 */
package com.duowan.yyh5new;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class YyGameSplashActivity extends Activity {
    private ImageView imageView;
    private final Handler mHideHandler = new Handler();
    /**
     * Last step of the chain: it starts MainActivity and finishes the splash, so the splash leaves
     * the back stack.
     */
    private final Runnable gotoPage = new Runnable() {
        @Override
        public void run() {
        	Intent intent= new Intent(YyGameSplashActivity.this, MainActivity.class);
            startActivity(intent);
            YyGameSplashActivity.this.finish();
        }
    };
    private static String TAG = "SPLASH_ACTIVITYY";

    /**
     * A cursor over the images that the showImgs steps share; each call advances it by one.
     */
    private Iterator<Map.Entry<Bitmap, Integer>> iterator;

    private int size = 0;
    /**
     * Counts the images shown so far; once it reaches size, the next delay leads to gotoPage.
     */
    private int count = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: "+  YYH5SDKApp.ORIENTATION  );
        // Any ORIENTATION value other than 1 gives landscape.
        if ( YYH5SDKApp.ORIENTATION == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_yygame_splash);
        imageView = findViewById(R.id.yy_flashimgs);
        initImgs();
        showImgs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops gotoPage and any pending showImgs step, so nothing runs after the activity is
        // destroyed.
        mHideHandler.removeCallbacksAndMessages(null);
    }
    
    private void initImgs () {
        Properties prop = Utils.getImgProperties(this);
        // Returning here leaves iterator unset and size at 0, so showImgs takes the fallback path
        // and never touches the iterator.
        if (prop == null) {
            return;
        }
        int eachTime0 = 1000;
        int eachTime1 = 1000;
        int eachTime2 = 1000;
        // One bad number stops the rest of the parsing: if YYS1.png maps to "abc", eachTime0 is
        // parsed, but eachTime1 and eachTime2 stay at 1000 ms.
        try {
            eachTime0 = Integer.parseInt(prop.getProperty("YYS0.png", "1000"));
            eachTime1 = Integer.parseInt(prop.getProperty("YYS1.png", "1000"));
            eachTime2 = Integer.parseInt(prop.getProperty("YYS2.png", "1000"));
        } catch (Exception e) {
            Log.e("yygame", e.getMessage());
        }
        // Insertion order keeps the display order YYS0, YYS1, YYS2.
        LinkedHashMap<Bitmap, Integer> imgsMap = new LinkedHashMap<>();
        Bitmap img0 = Utils.getImgFromAsset(this, "YYS0.png");
        Bitmap img1 = Utils.getImgFromAsset(this, "YYS1.png");
        Bitmap img2 = Utils.getImgFromAsset(this, "YYS2.png");
        // Images that fail to load are skipped, so size counts only the loaded ones.
        if (img0 != null) {
            imgsMap.put(img0, eachTime0);
        }
        if (img1 != null) {
            imgsMap.put(img1, eachTime1);
        }
        if (img2 != null) {
            imgsMap.put(img2, eachTime2);
        }
        iterator = imgsMap.entrySet().iterator();
        size = imgsMap.size();
    }
    
    private void showImgs() {
        if (size == 0) {
            imageView.setImageBitmap(Utils.getDecodeBitmapFromAsset(this));
            mHideHandler.postDelayed(gotoPage, 3000);
            return;
        }
        if (iterator.hasNext()) {
            count++;
            Map.Entry<Bitmap, Integer> entry = iterator.next();
            if (entry != null) {
                Bitmap img = entry.getKey();
                int eachTime = entry.getValue();
                if (img != null) {
                    imageView.setImageBitmap(img);
                }
                // With two images, the first call sets count to 1 and schedules another showImgs;
                // the second call sets count to 2 and schedules gotoPage after that image's time.
                if (count >= size) {
                    mHideHandler.postDelayed(gotoPage, eachTime);
                } else {
                //每张闪屏的等待时间
                    mHideHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showImgs();
                        }
                    }, eachTime);
                }
            }
        }
    }
}
