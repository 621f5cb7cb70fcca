/*
 * Checks the dialogs that an init through ProxySdk shows. One is the upgrade dialog built from the
 * server's upgradeJson; the other is the init notice. initWithUpdate sets the upgrade reply, runs
 * init, waits for the dialog and consumes the init result. A test then reads views by their fixed
 * ids and clicks the dialog's button. awaitInstall, awaitDialog and the toast loops poll the main
 * looper in 100 ms steps, up to 300 turns, until the install intent, the browser intent, the
 * dialog or the toast appears. freshDownloads clears the download singleton and marks external
 * storage as mounted.
 */
package com.duowan.supersdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.supersdk.DwSuperPlatform;
import com.duowan.supersdk.download.AppDownFactory;
import com.duowan.supersdk.platform.SdkTestBase;
import com.duowan.supersdk.util.JUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The upgrade dialog and the init notice, as an init through ProxySdk shows them. */
public class SdkDialogsTest extends SdkTestBase {
    /**
     * The download URL. Its md5 also names the local file that the download writes to.
     */
    private static final String APK = "https://upgrade.example/files/game.apk";

    @Before
    public void freshDownloads() throws Exception {
        setStatic(AppDownFactory.class, "instance", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void updateDialogDownloadsTheRestOfTheApkAndInstallsIt() throws Exception {
        File apk = partialApk();
        Dialog d = initWithUpdate("DOWNLOAD", false);
        assertEquals("v3.3", text(d, 1000001));
        assertEquals("bug fixes", text(d, 1000002));
        assertEquals("9 K", text(d, 1000005));

        // Clicking the action button starts the download, or opens the browser if the URL type is
        // GUIDE.
        d.findViewById(1000006).performClick();
        Intent install = awaitInstall();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the same file partialApk wrote, so the download went on
        // into that file.
        assertEquals(Uri.fromFile(apk), install.getData());
        assertArrayEquals(s.apkBytes, Files.readAllBytes(apk.toPath()));
        // The range starts at 4000, the length already on disk, so only the rest of the APK is
        // asked for.
        assertEquals("bytes=4000-", s.received("upgrade.example", "/files/game.apk").get(0).headers.get("range"));
        ProgressBar bar = d.findViewById(1000003);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void serverThatIgnoresTheRangeHasTheWholeApkWrittenFromTheStart() throws Exception {
        // The server sends the whole APK with no range. The file must then equal the APK exactly,
        // not 4000 bytes plus the full APK.
        s.honourRange = false;
        File apk = partialApk();
        initWithUpdate("DOWNLOAD", false).findViewById(1000006).performClick();
        assertEquals(Uri.fromFile(apk), awaitInstall().getData());
        assertArrayEquals(s.apkBytes, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void guideUpdateOpensTheUrlInABrowser() {
        initWithUpdate("GUIDE", false).findViewById(1000006).performClick();
        // A GUIDE update starts a VIEW intent on the URL from the activity and downloads nothing.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(APK, view.getDataString());
        assertTrue(s.received("upgrade.example", "/files/game.apk").isEmpty());
    }

    @Test
    public void failingDownloadShowsTheToast() {
        s.fail("upgrade.example", "/files/game.apk", 500);
        initWithUpdate("DOWNLOAD", false).findViewById(1000006).performClick();
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle();
        }
        assertEquals("更新失败，请检查网络连接", ShadowToast.getTextOfLatestToast());
        // The download was tried three times before the toast appeared.
        assertEquals(3, s.received("upgrade.example", "/files/game.apk").size());
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndKeepsLoginFromGoingOn() throws Exception {
        Dialog d = initWithUpdate("DOWNLOAD", true);
        // A forced update dialog cannot be cancelled.
        assertFalse(shadowOf(d).isCancelable());
        DwSuperPlatform.login(activity);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(300);
        idle();
        // While the dialog stays up, login delivers no result and sends no check.
        assertTrue(results.isEmpty());
        assertTrue(s.received("sdk-login.example", "/check.do").isEmpty());
    }

    @Test
    public void noUpdateShowsNothing() {
        initAndWait();
        // Waits for the upgrade request, so that the check has run before the test asserts that no
        // dialog appeared.
        awaitRequests("upgrade.example", "/api/app/upgrade", 1);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void initNoticeShowsTitleAndContentAndStopsInit() {
        s.initNoticeTitle = "停服公告";
        // The markup in the content is not shown. The dialog's text is the content with its tags
        // removed.
        s.initNoticeContent = "今晚<b>维护</b>";
        init();
        Dialog d = awaitDialog();
        List<String> texts = new ArrayList<>();
        collectTexts(d.getWindow().getDecorView(), texts);
        assertEquals(Arrays.asList("停服公告", "今晚维护"), texts);
        assertFalse(shadowOf(d).isCancelable());
        // The init request is still sent, but no init result is delivered.
        awaitRequests("sdk-login.example", "/init.do", 1);
        assertTrue(results.isEmpty());
    }

    /** The first 4000 bytes of the APK, left by an earlier download. */
    private File partialApk() throws Exception {
        // The same path the download uses: "update_Ver_" plus md5 of the URL, in the app's
        // external downloads directory.
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update_Ver_" + JUtils.md5(APK));
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), Arrays.copyOf(s.apkBytes, 4000));
        return apk;
    }

    private static Intent awaitInstall() {
        Intent install = null;
        for (int i = 0; i < 300 && install == null; i++) {
            idle();
            // The install intent is started from the application, not from the activity.
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // One more turn lets the final progress update reach the dialog's bar.
        idle();
        assertNotNull(install);
        return install;
    }

    private Dialog initWithUpdate(String urlType, boolean force) {
        // force and urlType come from the caller. pkgsize is the length of the APK the servers
        // hold.
        s.upgradeJson = "{\"force\":" + force + ",\"title\":\"v3.3\",\"description\":\"bug fixes\",\"pkgsize\":"
                + s.apkBytes.length + ",\"urlType\":\"" + urlType + "\",\"url\":\"" + APK + "\",\"nextver\":\"3.3.0\"}";
        init();
        Dialog d = awaitDialog();
        // Consumes the init result, so that later checks on results see only what follows.
        await(0);
        return d;
    }

    private Dialog awaitDialog() {
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == null; i++) {
            idle();
        }
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return d;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Walks the view tree depth first, adding each TextView's trimmed text in order and skipping
     * other leaves.
     */
    private static void collectTexts(View v, List<String> into) {
        if (v instanceof TextView) {
            into.add(((TextView) v).getText().toString().trim());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
