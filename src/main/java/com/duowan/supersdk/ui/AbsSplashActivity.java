/*
 * Shows a blank white full-screen view and marks the process-wide userFlash flag. It then either
 * plays the subclass's animation and calls onSplashEnd when the animation ends, or posts
 * onSplashEnd at once when there is no animation. Subclasses supply only the animation and what
 * happens after the splash.
 */
package com.duowan.supersdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;

/**
 * SDK闪屏基类: shows a full-screen view, plays getAnimation() on it (or nothing when it is null),
 * then calls onSplashEnd().
 */
public abstract class AbsSplashActivity extends Activity {

    /**
     * Set once an SDK splash activity has been shown in this process.
     */
    private static boolean userFlash = false;

    /**
     * Process-wide; the shown code never resets it, so it stays true until the process ends.
     */
    public static boolean hasUserFlash() {
        return userFlash;
    }

    public static boolean isSplashUsed() {
        return hasUserFlash();
    }

    /**
     * Returning null skips the animation; an animation that repeats forever never ends, so
     * onSplashEnd is never reached.
     */
    public abstract Animation getAnimation();

    public abstract void onSplashEnd();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any view work, so the flag is true even if a later step throws.
        userFlash = true;
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View splashView = new View(this);
        splashView.setBackgroundColor(Color.WHITE);
        setContentView(splashView);

        Animation animation = getAnimation();
        if (animation == null) {
            // Posting defers onSplashEnd until after onCreate returns, rather than running it
            // mid-creation.
            splashView.post(new Runnable() {
                @Override
                public void run() {
                    onSplashEnd();
                }
            });
        } else {
            // The listener is attached before startAnimation so the end event is not missed.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onSplashEnd();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            splashView.startAnimation(animation);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
