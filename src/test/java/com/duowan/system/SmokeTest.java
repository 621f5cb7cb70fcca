package com.duowan.system;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import com.duowan.system.hardware.DeviceScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmokeTest {
    @Test
    public void runs() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(DeviceScreen.getWidthPixels(app) > 0);
        assertTrue(app.getString(com.duowan.yyh5new.R.string.yyh5_game_notice).length() > 0);
    }
}
