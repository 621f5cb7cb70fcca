/*
 * The test checks that DwSuperPlatform.afterAppOnCreate starts Bugly crash reporting with the key
 * from app meta-data, the channel from a properties entry inside the installed apk, and the app
 * version. It builds a small zip to stand as the apk and points sourceDir at it, so the channel
 * reader opens that file.
 */
package com.duowan.supersdk.excpreport;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.duowan.supersdk.DwSuperPlatform;
import com.duowan.supersdk.platform.SdkTestBase;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Bugly crash reporting, set up by the app hooks through the real package. Bugly takes only the
 * first init of a process, so this class gets a sandbox of its own (a fresh process).
 */
@Config(application = Application.class, instrumentedPackages = "com.tencent.bugly")
public class BuglyInitTest extends SdkTestBase {

    @Test
    public void appHooksInitBuglyWithTheGameKeyAndTheApksChannelAndVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "base.apk");
        // Try-with-resources closes the zip, which writes its central directory; without closing
        // it, the file could not be read back as a zip.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/yy_adcenter3.properties"));
            zip.write("Adcenter.channel=ch_bugly\n".getBytes());
        }
        // sourceDir is where the hook looks for the apk, so it must point at the new file before
        // afterAppOnCreate runs.
        app.getApplicationInfo().sourceDir = apk.getPath();
        setMeta("gameBuglyKey", "bugly_game_key");

        DwSuperPlatform.afterAppOnCreate(app);
        // The meta-data key set above must come back unchanged as the Bugly app id.
        assertEquals("bugly_game_key", CrashReport.getAppID());
        assertEquals("ch_bugly", CrashReport.getAppChannel());
        assertEquals("3.2.1", CrashReport.getAppVer());
    }
}
