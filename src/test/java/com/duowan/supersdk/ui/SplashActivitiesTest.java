/*
 * Starts the two splash activities under Robolectric and checks how each one ends. The default
 * splash hands off to the game's main activity. The Duowan splash takes its orientation from
 * TModule.mGameInfoConfig, plays an alpha animation and posts a MESSAGE_SPLASHACTIVITY_END message
 * through the MessageManager singleton. The second test writes static state that the code under
 * test also reads: a registered observer and the game config. It clears both at its end so that
 * later tests in the same process start clean.
 */
package com.duowan.supersdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.duowan.supersdk.app.MessageConst;
import com.duowan.supersdk.app.MessageManager;
import com.duowan.supersdk.app.TModule;
import com.duowan.supersdk.entity.SdkInitInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The SDK splash activities, started as the game starts them, through AbsSplashActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashActivitiesTest {

    @Test
    public void defaultSplashEndsByStartingTheGameMainActivity() {
        DefaultSplashActivity a = Robolectric.buildActivity(DefaultSplashActivity.class).setup().get();
        // Runs whatever the splash posted to the main looper, so the hand-off has happened before
        // the next started activity is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("com.duowan.yyh5new.MainActivity", next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(a.isFinishing());
        assertTrue(AbsSplashActivity.hasUserFlash());
    }

    @Test
    public void duowanSplashFadesInTheGameOrientationThenFinishesAndPostsItsEnd() {
        final List<Integer> ends = new ArrayList<>();
        // Registered before the activity exists, so the end message cannot be posted before the
        // observer is in place. The list records each message's what field.
        MessageManager.getInstance().addOberver(MessageConst.MESSAGE_SPLASHACTIVITY_END, new Observer() {
            @Override
            public void update(Observable o, Object msg) {
                ends.add(((Message) msg).what);
            }
        });
        SdkInitInfo info = new SdkInitInfo();
        info.oritentation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // The splash reads its orientation from this static config while it is created, so the
        // config must be set before buildActivity, as the assertion right after setup shows.
        TModule.mGameInfoConfig = info;

        DuowanSplashActivity a = Robolectric.buildActivity(DuowanSplashActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        Animation fade = a.getAnimation();
        assertTrue(fade instanceof AlphaAnimation);
        assertEquals(1500, fade.getDuration());
        assertEquals(Animation.REVERSE, fade.getRepeatMode());

        // Robolectric plays the animation out as the activity becomes visible.
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        assertEquals(Collections.singletonList(MessageConst.MESSAGE_SPLASHACTIVITY_END), ends);
        // Both clean-ups touch process-wide singletons. Skipping them would leave the observer and
        // the portrait config in place for other tests.
        MessageManager.getInstance().deleteAllOberver();
        TModule.mGameInfoConfig = null;
    }
}
