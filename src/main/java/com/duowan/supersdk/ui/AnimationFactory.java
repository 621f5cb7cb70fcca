/*
 * Supplies view animations through a small strategy arrangement: each nested ICreateAni
 * implementation keeps a clamped duration and builds a fresh, decelerating Animation that plays
 * once forward and once reversed. AnimationFactory wraps one such implementation and forwards
 * createAnimation to it, so callers pick the effect by choosing what they pass to the constructor.
 */
package com.duowan.supersdk.ui;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

public class AnimationFactory
{

    /**
     * A new Animation is built on every call, so one factory can serve several views without them
     * sharing animation state.
     */
    public static interface ICreateAni
    {

        public abstract Animation createAnimation();
    }

    public static class SdkFadeAnimation implements ICreateAni
    {

        private long aniDur;

        public Animation createAnimation()
        {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.3F, 1.0F);
            alphaAnimation.setInterpolator(new DecelerateInterpolator());
            alphaAnimation.setDuration(aniDur);
            // One repeat in REVERSE mode brings the alpha up and back down again, so the whole run
            // lasts about twice aniDur.
            alphaAnimation.setRepeatCount(1);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            return alphaAnimation;
        }

        /**
         * Durations below 1000 ms are raised to 1000: 300 becomes 1000, while 1500 is kept as
         * 1500.
         */
        public SdkFadeAnimation(long time)
        {
            long duration = 1000L;
            if(time >= duration)
            {
                duration = time;
            }

            aniDur = duration;
        }
    }

    public static class SdkScaleAnimation implements ICreateAni
    {

        private long aniDur;

        public Animation createAnimation()
        {
            // Pivots of 0.5 relative to the view make it grow to 130% around its own centre
            // instead of its top-left corner, then shrink back on the reverse pass.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 1.3F, 1.0F, 1.3F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            scaleAnimation.setInterpolator(new DecelerateInterpolator());
            scaleAnimation.setDuration(aniDur);
            scaleAnimation.setRepeatCount(1);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            return scaleAnimation;
        }

        public SdkScaleAnimation(long time)
        {
            long duration = 1000L;
            if(time >= duration)
            {
                duration = time;
            }

            aniDur = duration;
        }
    }

    public static class SdkImageKeepAnimation implements ICreateAni
    {

        private long aniDur;

        public Animation createAnimation()
        {
            // Alpha runs from 1.0 to 1.0, so the view looks unchanged; the animation only takes up
            // time, twice aniDur counting the reverse pass.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 1.0F);
            alphaAnimation.setInterpolator(new DecelerateInterpolator());
            alphaAnimation.setDuration(aniDur);
            alphaAnimation.setRepeatCount(1);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            return alphaAnimation;
        }

        public SdkImageKeepAnimation(long time)
        {
            // The floor here is 500 ms rather than 1000, so a request of 200 becomes 500.
            long duration = 500L;
            if(time >= duration)
            {
                duration = time;
            }

            aniDur = duration;
        }
    }


    private ICreateAni createAni;

    public AnimationFactory(ICreateAni ani)
    {
        createAni = ani;
    }

    public Animation createAnimation()
    {
        return createAni.createAnimation();
    }
}
