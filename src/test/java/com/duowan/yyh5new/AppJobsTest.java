/*
 * Drives the app end to end under Robolectric, from application start through the splash and main
 * activities to the JavaScript bridge calls a game page makes. Requests go to the stub servers
 * held in s, and the tests read its received log to check what the app sent. The page's answers
 * are read back as the URLs and javascript calls loaded into the web view. Static fields of
 * YYH5SDKApp and MainActivity are shared state: some tests set them before launching, such as
 * game_flr or hasReload, so the app sees them from its start.
 */
package com.duowan.yyh5new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duowan.stubs.StubServers;
import com.duowan.supersdk.platform.SdkTestBase;
import com.tencent.smtt.sdk.QbSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The app's jobs, each from the app's own start. */
public class AppJobsTest extends AppTestBase {
    /**
     * The game page expected from the app's metadata. Several bridge replies embed it unchanged.
     */
    static final String PAGE = "https://portal.example/games/?appId=MCQSJH&channel=YY";
    /**
     * The colour of pixel (0,0) in each of the three splash images, used to tell which image is on
     * screen at each step.
     */
    static final int YYS0 = 0xffc82828, YYS1 = 0xff28a03c, YYS2 = 0xff2850c8;

    @Test
    public void startUpRunsTheSdkHooksAndX5ReadsTheMetaDataAndRefreshesTheChannelFile() throws Exception {
        YYH5SDKApp app = (YYH5SDKApp) RuntimeEnvironment.getApplication();
        // The application start has already run when the test begins, so the SDK hooks and the X5
        // initialization are checked after the fact.
        assertTrue(sdkCalls().containsAll(Arrays.asList("method_beforeAppAttach", "method_afterAppOnCreate")));
        assertTrue(QbSdk.getIsInitX5Environment());
        assertSame(app, YYH5SDKApp.application);
        assertEquals(Arrays.asList("MCQSJH", 1, PAGE, false, false), Arrays.asList(YYH5SDKApp.APPID,
                YYH5SDKApp.ORIENTATION, YYH5SDKApp.gameUrl, YYH5SDKApp.gameScreenMatch, YYH5SDKApp.game_flr));

        String apk = app.getApplicationInfo().sourceDir;
        File withChannel = new File(app.getCacheDir(), "channel.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(withChannel))) {
            zip.putNextEntry(new ZipEntry("META-INF/yy_adcenter3.properties"));
            zip.write("Adcenter.channel=CH9\n".getBytes());
        }
        // saveChannelFile reads the APK at sourceDir. Pointing sourceDir at a zip that holds the
        // properties entry makes the channel CH9 readable through getPropValueByKey.
        app.getApplicationInfo().sourceDir = withChannel.getPath();
        app.saveChannelFile(app);
        assertEquals("CH9", app.getPropValueByKey(app, "Adcenter.channel"));
        app.getApplicationInfo().sourceDir = apk;
        // Back on the original APK, which has no such entry, the saved properties file is gone. A
        // refresh therefore also removes a stale copy.
        app.saveChannelFile(app);
        assertFalse(new File(app.getFilesDir(), "yy_adcenter3.properties").exists());
    }

    @Test
    public void splashActivityOpensTheGameAfterItsImagesAndTheGameShowsEachForItsTime() throws Exception {
        YyGameSplashActivity first = Robolectric.buildActivity(YyGameSplashActivity.class).setup().get();
        // Nothing is started after 4000 ms, but something is after the next 500 ms, so the
        // hand-off falls between 4000 and 4500 ms.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(first).getNextStartedActivity());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        ImageView splash = launch().get().findViewById(R.id.yy_flashimgs);
        List<Integer> shown = new ArrayList<>();
        // Samples the image every 500 ms over 4500 ms. The expected list shows the first image for
        // 1000 ms (two samples), the second for 2000 ms (four samples) and the third for the last
        // three samples.
        for (int ms = 0; ms < 4500; ms += 500) {
            shown.add(((BitmapDrawable) splash.getDrawable()).getBitmap().getPixel(0, 0));
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        assertEquals(Arrays.asList(YYS0, YYS0, YYS1, YYS1, YYS1, YYS1, YYS2, YYS2, YYS2), shown);
    }

    @Test
    public void gameUrlIsFetchedAndThePortalPageLoaded() throws Exception {
        s.gameUrl = "http://portal.example/games/?appId=MCQSJH&channel=YY";
        launch();
        assertEquals("http://portal.example/games/?appId=MCQSJH&channel=YY", awaitPage("http"));
        // The request to /h5chlpics.do carries the game id, the platform and the channel as form
        // fields.
        Map<String, String> form = s.received("login.example", "/h5chlpics.do").get(0).params;
        assertEquals(Arrays.asList("MCQSJH", "Android", "YY"),
                Arrays.asList(form.get("gameId"), form.get("platform"), form.get("channel")));
    }

    @Test
    public void aFlaggedDeviceIsToldSoAndTheGameCloses() throws Exception {
        // game_flr turns on the device check. With the stub flagging the device, the notice
        // appears and the portal request to /h5chlpics.do is never made.
        YYH5SDKApp.game_flr = true;
        s.deviceFlagged = true;
        activity = launch().get();
        AlertDialog notice = awaitDialog();
        assertEquals("提示", shadowOf(notice).getTitle());
        assertEquals(activity.getString(R.string.yyh5_game_notice), shadowOf(notice).getMessage());
        assertEquals("MCQSJH", s.received("device.example", "/system/device.do").get(0).params.get("gameId"));
        // The negative button closes the game. The settle lets the finish run before it is
        // checked.
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(1);
        assertTrue(activity.isFinishing());
        assertTrue(s.received("login.example", "/h5chlpics.do").isEmpty());
    }

    @Test
    public void initIsAnsweredWithTheGameUrl() throws Exception {
        start();
        assertEquals("javascript:onInitSuccess({'gameUrl':'" + PAGE + "'})", init());
        assertEquals("MCQSJH", s.received("sdk-login.example", "/init.do").get(0).params.get("appId"));
    }

    @Test
    public void loginAfterTheSplashIsAnsweredWithTheAccountAndHidesTheSplash() throws Exception {
        start();
        // settle(45) runs the clock past the splash images, so the login reply is also expected to
        // hide the splash view.
        settle(45);
        init();
        call("login", "");
        String login = awaitPage("javascript:onLoginSuccess");
        // Only the presence of non-empty sid and uid values is checked, not their content.
        assertTrue(login, login.matches("javascript:onLoginSuccess\\(\\{'sid':'.+','uid':'.+'\\}\\)"));
        assertEquals(1, s.received("sdk-login.example", "/check.do").size());
        assertEquals(View.GONE, activity.findViewById(R.id.yy_flashimgs).getVisibility());
    }

    @Test
    public void logoutReloadsThePageAndTellsItInitAgain() throws Exception {
        start();
        init();
        call("logout", "");
        // Logout first reloads PAGE and then answers with a fresh onInitSuccess, in that order.
        assertEquals(PAGE, awaitPage("https://portal.example/games/"));
        assertEquals("javascript:onInitSuccess({'gameUrl':'" + PAGE + "'})", awaitPage("javascript:onInitSuccess"));
    }

    @Test
    public void payHandsTheOrderToTheChannelAndTellsThePageTheResult() throws Exception {
        start();
        init();
        call("pay", "{\"serverId\":\"S1\",\"roleId\":\"R1\",\"sdkOrderId\":\"G1\",\"amount\":6,\"prodName\":\"Gem\",\"extData\":\"x\"}");
        // The first order is answered with a failure, yet the deposit request still reaches the
        // pay server carrying the order's fields.
        assertTrue(awaitPage("javascript:onPayFailure").startsWith("javascript:onPayFailure({'code':"));
        Map<String, String> order = s.received("pay.example", "/union/xiaomi/deposit.do").get(0).params;
        // productDesc is not part of the page's JSON. The app builds it, and it is expected as
        // 1_Gem.
        assertEquals(Arrays.asList("G1", "6", "Gem", "1_Gem", "S1", "R1", "x"), Arrays.asList(order.get("sdkOrderId"),
                order.get("amount"), order.get("productName"), order.get("productDesc"), order.get("serverId"),
                order.get("roleId"), order.get("extData")));
        // answerPaid makes the channel report success, so the second order, with only an id and an
        // amount, is answered with onPaySuccess.
        MiCommplatform.answerPaid = true;
        call("pay", "{\"sdkOrderId\":\"G2\",\"amount\":6}");
        assertEquals("javascript:onPaySuccess()", awaitPage("javascript:onPay"));
    }

    @Test
    public void exitGameAndBackAskBeforeTheGameCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        start();
        call("init", "");
        settle(1);
        // Back asks before closing. The negative button dismisses the question and keeps the
        // activity open.
        activity.onBackPressed();
        AlertDialog ask = awaitDialog();
        assertEquals("确认退出吗？", shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        call("exitGame", "");
        settle(2);
        AlertDialog again = awaitDialog();
        // exitGame shows a new dialog rather than reusing the one from back.
        assertTrue(again != ask);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming loads about:blank into the page before the activity finishes.
        assertEquals("about:blank", awaitPage("about:"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportedGameDataReachesTheBeacon() throws Exception {
        start();
        init();
        call("report", "{\"roleid\":\"R1\",\"rolename\":\"Hero\",\"gser\":\"S1\",\"servername\":\"One\",\"action\":\"levelup\",\"actionvalue\":\"12\"}");
        Map<String, String> event = awaitBeacon("levelup");
        // The beacon event carries the role and server fields unchanged from the report JSON.
        assertEquals(Arrays.asList("R1", "Hero", "S1", "12"), Arrays.asList(event.get("roleid"),
                event.get("rolename"), event.get("gser"), event.get("actionvalue")));
    }

    @Test
    public void channelCodeComesFromTheInitReply() throws Exception {
        start();
        init();
        call("getChannelCode", "");
        // CH_TEST comes from the stub's init reply, not from a channel file.
        assertEquals("javascript:onGetChannelCode({'channelCode':'CH_TEST'})", awaitPage("javascript:onGetChannelCode"));
    }

    @Test
    public void aFailedLoadIsReportedAndReloadedOnce() throws Exception {
        // hasReload is a static flag that outlives a single test, so it is reset to false before
        // the start; otherwise the one allowed reload may already be used up.
        SdkTestBase.setStatic(MainActivity.class, "hasReload", new AtomicBoolean(false));
        start();
        android.webkit.WebView page = inner(activity.webView);
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        assertEquals("javascript:reportMicErrorInfo({\"sjp\":\"robolectric-robolectric\",\"mbos\":\"android15\"})",
                awaitPage("javascript:reportMicErrorInfo"));
        // No page is loaded within 28 seconds of the error; the reload of PAGE comes only after
        // that.
        settle(28);
        assertTrue(page().isEmpty());
        assertEquals(PAGE, awaitPage("https://portal.example/games/"));
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        // A second error after the reload loads nothing even after 40 seconds, so only one reload
        // happens per hasReload reset.
        settle(40);
        assertTrue(page().isEmpty());
    }

    @Test
    public void theNetworkComingBackReloadsThePageWhileLoggedOut() throws Exception {
        start();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(1);
        // A connectivity broadcast while logged out must trigger exactly one reload of the inner
        // web view.
        assertEquals(1, shadowOf(inner(activity.webView)).getReloadInvocations());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void aTallScreenGetsATopMarginForItsNotch() throws Exception {
        start();
        int statusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBar > 0);
        // A 360 by 780 dp screen gets a top margin on the web view equal to the platform's status
        // bar height.
        assertEquals(statusBar, ((RelativeLayout.LayoutParams) activity.webView.getLayoutParams()).topMargin);
    }

    @Test
    public void lifecycleAndPermissionResultsReachTheSdk() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        start();
        call("init", "");
        settle(5);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_STATE));
        // new int[asked.length] is all zeros, which equals PERMISSION_GRANTED, so every requested
        // permission is granted and init can go on to onInitSuccess.
        activity.onRequestPermissionsResult(190230, asked, new int[asked.length]);
        awaitPage("javascript:onInitSuccess");
        // Walks pause, stop, restart and resume, then an activity result, then destroy, so that
        // each SDK lifecycle hook checked below is reached at least once.
        controller.pause().stop().restart().resume();
        activity.onActivityResult(1, 0, null);
        controller.pause().stop().destroy();
        List<String> calls = sdkCalls();
        for (String call : Arrays.asList("method_onPauseSDK", "method_onRestartSDK", "method_onResumeSDK",
                "method_onActivityResultSDK", "method_onDestroySDK")) {
            assertTrue(call, calls.contains(call));
        }
    }

    /** Runs the main looper until the beacon has seen this action; returns the event's fields. */
    Map<String, String> awaitBeacon(String action) {
        // Polls up to 150 rounds, with idle(100) between them, and fails with the action's name if
        // no matching event arrives.
        for (int i = 0; i < 150; i++) {
            for (StubServers.Received r : s.received("ylog.example", "/c.gif")) {
                if (action.equals(r.params.get("action"))) {
                    return r.params;
                }
            }
            idle(100);
        }
        throw new AssertionError("no " + action + " event");
    }
}
