/*
 * Shared base for the app tests. @Before clears static state the app keeps across tests, grants
 * permissions and starts the stub servers, and @After stops them. PageShadow records every loadUrl
 * into one static list, which stands for everything the page receives. Helpers launch the
 * manifest's launcher activity, call the JS bridge directly and step the main looper. Each idle
 * step adds a 20 ms real sleep, so that the servers' threads answer in about the same looper time
 * as in real life. awaitPage consumes the URL it matches, so a second wait for the same prefix
 * needs a new message.
 */
package com.duowan.yyh5new;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.duowan.stubs.StubServers;
import com.duowan.supersdk.DwSuperPlatform;
import com.duowan.supersdk.core.ProxySdk;
import com.duowan.supersdk.platform.SdkTestBase;
import com.duowan.yyh5new.jsbrige.H5WebView;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.yy.yyplaysdk.SdkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app as it starts: YYH5SDKApp (Robolectric makes it from the manifest), the local servers, then
 * the launcher activity from the manifest. The page's part is played here: it calls the bridge as
 * the page's JS would, and what the page receives is every URL the WebView is told to load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.PageShadow.class)
public abstract class AppTestBase {
    protected StubServers s;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Keeps every URL loaded into a WebView (the game page and the javascript: calls). */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        /**
         * Static because Robolectric makes a shadow per WebView while tests read one list;
         * synchronized so that adds and the copy in page() can't race. It is cleared in
         * startServers.
         */
        static final List<String> loaded = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    @Before
    public void startServers() throws Exception {
        // All static resets happen before the servers start and before any activity is launched.
        SdkTestBase.pointFallbacksHere();
        // Singletons a test must not inherit from the one before.
        SdkTestBase.setStatic(ProxySdk.class, "intance", null);
        SdkTestBase.setStatic(DwSuperPlatform.class, "lastClickTime", 0L);
        MiCommplatform.answerPaid = false;
        SdkManager.answerPaid = false;
        PageShadow.loaded.clear();
        // Permissions are granted before launch so that the app sees them on its first check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        s = StubServers.start();
    }

    @After
    public void stopServers() {
        s.stop();
    }

    static void setMeta(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes straight into the installed package's meta-data; the app reads it only at start,
        // so this must come before start().
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** The launcher activity the manifest names, started as the launcher starts it. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class named in the manifest is loaded by name and cast, which holds only
        // while it is MainActivity or a subclass.
        Class<MainActivity> launcher = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** Starts the launcher; returns once the game page is loaded. */
    void start() throws Exception {
        controller = launch();
        activity = controller.get();
        // Waits for the portal page load so that bridge calls find the page's interface in place.
        awaitPage("https://portal.example/games/");
    }

    /** The page calls init; returns what it is told. */
    String init() {
        call("init", "");
        return awaitPage("javascript:onInit");
    }

    /** The system WebView that X5's WebView runs on when its own core is absent. */
    static WebView inner(H5WebView webView) {
        return (WebView) webView.getView();
    }

    /** Calls a bridge handler as the page's JS does, through the interface H5WebView added. */
    static void call(MainActivity activity, String name, String data) {
        // The interface registered under "yyh5bridge" is taken from the inner WebView's shadow and
        // called on the test thread, not a JS thread.
        PageShadow page = Shadow.extract(inner(activity.webView));
        ((H5WebView.JsInterface) page.getJavascriptInterface("yyh5bridge")).callHandler(name, data);
    }

    void call(String name, String data) {
        call(activity, name, data);
    }

    static List<String> page() {
        // The copy is taken under the list's lock so iterating it can't race the app's adds.
        synchronized (PageShadow.loaded) {
            return new ArrayList<>(PageShadow.loaded);
        }
    }

    /**
     * Runs the main looper until the page is told something starting with prefix; returns it. Its
     * clock goes about as fast as real time here, so that the servers' answers take as long for the
     * app as they do, e.g. against the splash.
     */
    static String awaitPage(String prefix) {
        // The deadline is 15 s of real time; each round adds 25 ms of looper clock and sleeps 20
        // ms, which keeps the two clocks close.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (String url : page()) {
                if (url.startsWith(prefix)) {
                    // Only the first match is removed, so older messages with the same prefix stay
                    // for later waits.
                    PageShadow.loaded.remove(url);
                    return url;
                }
            }
            idle(25);
        }
        fail("the page was not told " + prefix + " but " + page());
        // Never reached, since fail throws; it only satisfies the compiler.
        return null;
    }

    /** Runs the main looper until an AlertDialog shows; returns it. */
    static AlertDialog awaitDialog() {
        // Up to 150 turns (15 s of looper clock); returns null if no AlertDialog ever showed.
        for (int i = 0; i < 150 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            idle(100);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The SDK calls made so far, as the SDK logs them. */
    static List<String> sdkCalls() {
        List<String> l = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDK_MONITOR")) {
            l.add(item.msg);
        }
        return l;
    }

    /** Runs the main looper (100 ms of clock a turn) a while, for what follows or must not happen. */
    static void settle(int turns) {
        for (int i = 0; i < turns; i++) {
            idle(100);
        }
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        try {
            // The real sleep gives server threads and the app's background threads time to run
            // between looper steps.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
