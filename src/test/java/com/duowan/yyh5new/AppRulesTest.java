/*
 * Robolectric tests that start the app through AppTestBase under one changed condition each:
 * missing or extra manifest meta-data, a static flag of YYH5SDKApp, a server made to fail, or a
 * screen qualifier. Each then plays the page's bridge calls and checks what the page was told,
 * which toasts appeared and which requests the local servers received. The base's @Before resets
 * singletons and starts fresh servers, so no test depends on another. Time moves through settle
 * and awaitPage, which step the main looper and sleep briefly so the servers' real answers can
 * arrive.
 */
package com.duowan.yyh5new;

import static com.duowan.yyh5new.AppJobsTest.PAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.RelativeLayout;

import com.duowan.stubs.StubServers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the app's jobs rest on. */
public class AppRulesTest extends AppTestBase {

    @Test
    public void withoutOrientationMetaDataTheAppStartsInPortrait() throws Exception {
        YYH5SDKApp app = (YYH5SDKApp) RuntimeEnvironment.getApplication();
        // The key is removed from the installed package info before onCreate runs again, so the
        // app reads meta-data without it; ORIENTATION is zeroed first so that 1 can only come from
        // this onCreate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("orientation");
        YYH5SDKApp.ORIENTATION = 0;
        app.onCreate();
        assertEquals(1, YYH5SDKApp.ORIENTATION);
    }

    @Test
    public void aFailedUrlFetchFallsBackToTheGameUrlMetaData() throws Exception {
        s.gameUrl = "http://portal.example/games/?appId=MCQSJH&channel=YY";
        // The URL fetch answers 500, yet init must still hand the page PAGE, reached through the
        // gameUrl given to the servers here.
        s.fail("login.example", "/h5chlpics.do", 500);
        start();
        assertEquals("javascript:onInitSuccess({'gameUrl':'" + PAGE + "'})", init());
    }

    @Test
    public void anUnflaggedDeviceGoesOnToTheGame() throws Exception {
        // With game_flr on, exactly one device check followed by one URL fetch shows that the
        // start is not stopped at the check.
        YYH5SDKApp.game_flr = true;
        start();
        assertEquals(1, s.received("device.example", "/system/device.do").size());
        assertEquals(1, s.received("login.example", "/h5chlpics.do").size());
    }

    @Test
    public void aFailedInitIsToldWithItsReason() throws Exception {
        s.initOpen = false;
        start();
        // The failure carries code 103 with the server's reason in brackets, while the toast shows
        // only the prefix.
        assertEquals("javascript:onInitFailure({'code':103,'message':'初始化失败:[closed]'})", init());
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void delayedInitWaitsForTheSplashToEnd() throws Exception {
        setMeta("isdelayinit", "1");
        start();
        call("init", "");
        // After 1 s of looper clock the splash is still up, so no init request may have gone out;
        // 35 more turns (4.5 s in all) let it end and init proceed.
        settle(10);
        assertTrue(s.received("sdk-login.example", "/init.do").isEmpty());
        settle(35);
        assertEquals("javascript:onInitSuccess({'gameUrl':'" + PAGE + "'})", awaitPage("javascript:onInit"));
    }

    @Test
    public void loginBeforeTheSplashEndsIsIgnoredAndTheSplashEndLogsIn() throws Exception {
        start();
        init();
        call("login", "");
        // After the first 10 turns the early login must have sent nothing; exactly one check
        // request after the splash ends shows that the early call added none.
        settle(10);
        assertTrue(s.received("sdk-login.example", "/check.do").isEmpty());
        settle(40);
        awaitPage("javascript:onLoginSuccess");
        assertEquals(1, s.received("sdk-login.example", "/check.do").size());
    }

    @Test
    public void aSplashActivityClosedBeforeItsImagesEndOpensNoGame() throws Exception {
        ActivityController<YyGameSplashActivity> splash = Robolectric.buildActivity(YyGameSplashActivity.class).setup();
        // The activity is torn down 1 s into the splash, and 5 s more of looper time must start no
        // activity from it.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void beforeInitTheCallsAreRefused() throws Exception {
        start();
        // Before init, the four calls together give only two toasts, nothing reaches the page, and
        // neither the pay nor the beacon server gets a request.
        call("logout", "");
        settle(1);
        assertEquals("游戏没有初始化", ShadowToast.getTextOfLatestToast());
        call("pay", "{\"amount\":6}");
        call("getChannelCode", "");
        call("report", "{\"action\":\"access\"}");
        settle(20);
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(page().isEmpty());
        assertTrue(s.received("pay.example", "/union/xiaomi/deposit.do").isEmpty());
        assertEquals(0, s.received("ylog.example", "/c.gif").size());
    }

    @Test
    public void anOrderThatIsNotJsonIsRefused() throws Exception {
        start();
        init();
        // A malformed order stops at parsing: a toast is shown and no deposit request is made.
        call("pay", "{not json");
        settle(20);
        assertEquals("传入的订单参数有错误", ShadowToast.getTextOfLatestToast());
        assertTrue(s.received("pay.example", "/union/xiaomi/deposit.do").isEmpty());
    }

    @Test
    public void afterInitExitGoesThroughTheChannelWhichClosesTheGame() throws Exception {
        start();
        init();
        // Two turns suffice for the exit to finish the activity and to record a kill of this
        // process in ShadowProcess.
        call("exitGame", "");
        settle(2);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void eachReportActionReachesTheBeaconAsItsEvent() throws Exception {
        start();
        init();
        List<String> events = new ArrayList<>();
        // Each entry is "action,actionvalue"; the split limit of -1 keeps an empty trailing value,
        // so "access," gives ["access", ""].
        for (String report : Arrays.asList("access,", "creterole,", "onscene,createrolescene", "onscene,firstscene")) {
            String[] a = report.split(",", -1);
            int before = s.received("ylog.example", "/c.gif").size();
            call("report", "{\"roleid\":\"R1\",\"action\":\"" + a[0] + "\",\"actionvalue\":\"" + a[1] + "\"}");
            // Waits up to 100 turns of 100 ms clock for a beacon request beyond the count taken
            // before this report.
            for (int i = 0; i < 100 && s.received("ylog.example", "/c.gif").size() == before; i++) {
                idle(100);
            }
            StubServers.Received r = s.received("ylog.example", "/c.gif").get(before);
            // actionvalue is read from the request only when the report sent one, so a matching
            // request rebuilds exactly the input string.
            events.add(r.params.get("action") + "," + (a[1].isEmpty() ? "" : r.params.get("actionvalue")));
        }
        assertEquals(Arrays.asList("access,", "creterole,", "onscene,createrolescene", "onscene,firstscene"), events);
    }

    @Test
    public void aReportThatIsNotJsonIsDropped() throws Exception {
        start();
        List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Errors thrown on the app's worker threads would reach this handler; the previous one is
        // restored in finally so that later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        try {
            call("report", "{not json");
            settle(10);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), uncaught);
    }

    @Test
    public void theNetworkComingBackLeavesALoggedInPageAlone() throws Exception {
        start();
        init();
        // 45 turns let the splash end and the automatic login finish before connectivity is
        // announced.
        settle(45);
        awaitPage("javascript:onLoginSuccess");
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(1);
        assertEquals(0, shadowOf(inner(activity.webView)).getReloadInvocations());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void withScreenMatchATallScreenKeepsTheLayout() throws Exception {
        // The qualifier gives a 360x780 dp screen; with screen match on, the WebView's top margin
        // must stay 0.
        YYH5SDKApp.gameScreenMatch = true;
        start();
        assertEquals(0, ((RelativeLayout.LayoutParams) activity.webView.getLayoutParams()).topMargin);
    }
}
