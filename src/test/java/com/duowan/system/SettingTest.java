/*
 * Round-trips each setting helper through Robolectric's in-memory settings provider and shadow
 * power manager. A setter must return true, and the matching getter must then read back the
 * written value. Brightness is the one helper that also writes to a window. Its range check is
 * tested by asserting that a rejected value leaves the stored level untouched.
 */
package com.duowan.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.PowerManager;
import android.view.Window;
import com.duowan.system.setting.AutoSync;
import com.duowan.system.setting.HapticFeedback;
import com.duowan.system.setting.ScreenInfo;
import com.duowan.system.setting.ScreenRotate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void autoSync() {
        // Writing false and then true makes both directions observable whatever the starting value
        // is.
        assertTrue(AutoSync.setState(app, false));
        assertFalse(AutoSync.isOn(app));
        assertTrue(AutoSync.setState(app, true));
        assertTrue(AutoSync.isOn(app));
    }

    @Test
    public void hapticFeedback() {
        assertTrue(HapticFeedback.setState(app, true));
        assertTrue(HapticFeedback.isOn(app));
        assertTrue(HapticFeedback.setState(app, false));
        assertFalse(HapticFeedback.isOn(app));
    }

    @Test
    public void screenTimeoutBrightnessAndPower() {
        assertTrue(ScreenInfo.setLightTimeout(app, 30000));
        assertEquals(30000, ScreenInfo.getLightTimeout(app));
        assertTrue(ScreenInfo.setAutoBrightness(app, true));
        assertTrue(ScreenInfo.isAutoBrightness(app));
        assertTrue(ScreenInfo.setAutoBrightness(app, false));
        assertFalse(ScreenInfo.isAutoBrightness(app));

        Window win = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        // 51 / 255 = 0.2: the window's screenBrightness receives the level as this fraction, while
        // the setting keeps the raw 51.
        assertTrue(ScreenInfo.setBrightness(app, win, 51));
        assertEquals(51, ScreenInfo.getBrightness(app));
        assertEquals(0.2f, win.getAttributes().screenBrightness, 0.001f);
        // out of range: nothing is written
        assertFalse(ScreenInfo.setBrightness(app, win, 256));
        assertFalse(ScreenInfo.setBrightness(app, null, -1));
        // 256 lies one above the 0 to 255 range and -1 one below it. Both writes are refused, so
        // the stored level is still 51.
        assertEquals(51, ScreenInfo.getBrightness(app));

        // Screen-on state comes from the shadow PowerManager, so both values are set explicitly
        // before each read.
        shadowOf(app.getSystemService(PowerManager.class)).setIsScreenOn(false);
        assertFalse(ScreenInfo.isScreenOn(app));
        shadowOf(app.getSystemService(PowerManager.class)).setIsScreenOn(true);
        assertTrue(ScreenInfo.isScreenOn(app));
    }

    @Test
    public void autoRotate() {
        assertTrue(ScreenRotate.setState(app, true));
        assertTrue(ScreenRotate.isOn(app));
        assertTrue(ScreenRotate.setState(app, false));
        assertFalse(ScreenRotate.isOn(app));
    }
}
