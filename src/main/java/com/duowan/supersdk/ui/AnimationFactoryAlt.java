/*
 * Provides a fade effect and a hold effect through ICreateAni implementations, each keeping a
 * clamped duration and building a new decelerating Animation that runs forward and then reverses
 * once. AnimationFactoryAlt stores the implementation it is given and delegates createAnimation to
 * it.
 */
package com.duowan.supersdk.ui;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class AnimationFactoryAlt {

    public static interface ICreateAni {

        public abstract Animation createAnimation();
    }

    public static class SdkFadeAnimation implements ICreateAni {

        private long aniDur;

        public Animation createAnimation() {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.3F, 1.0F);
            alphaAnimation.setInterpolator(new DecelerateInterpolator());
            alphaAnimation.setDuration(aniDur);
            alphaAnimation.setRepeatCount(1);
            // With one reversed repeat the alpha climbs from 0.3 to 1.0 and falls back, taking
            // about two aniDur in total.
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            return alphaAnimation;
        }

        public SdkFadeAnimation(long time) {
            // Requests shorter than 1000 ms become 1000; 2000 stays 2000.
            long duration = 1000L;
            if (time >= duration) {
                duration = time;
            }
            aniDur = duration;
        }
    }

    public static class SdkImageKeepAnimation implements ICreateAni {

        private long aniDur;

        public Animation createAnimation() {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 1.0F);
            alphaAnimation.setInterpolator(new DecelerateInterpolator());
            alphaAnimation.setDuration(aniDur);
            alphaAnimation.setRepeatCount(1);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            return alphaAnimation;
        }

        public SdkImageKeepAnimation(long time) {
            // The minimum is 500 ms, so 100 becomes 500; with alpha held at 1.0 the view stays as
            // it is while the time passes.
            long duration = 500L;
            if (time >= duration) {
                duration = time;
            }
            aniDur = duration;
        }
    }

    private ICreateAni createAni;

    public AnimationFactoryAlt(ICreateAni ani) {
        createAni = ani;
    }

    public Animation createAnimation() {
        return createAni.createAnimation();
    }
}
