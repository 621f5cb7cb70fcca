/*
 * Gives every SDK test the same base. Before each test it sends the fixed fallback report
 * addresses to this machine and clears SDK singletons and static flags. It also grants the
 * permissions init needs, starts the local servers and builds a started Activity. Every DwResult
 * the SDK delivers reaches the shared listener, which appends it to results. await, awaitRequests
 * and settle then advance the main looper in 100 ms steps, with short real sleeps between them, so
 * that background threads can answer. A test calls init or initAndWait first. Login, pay and exit
 * follow after that.
 */
package com.duowan.supersdk.platform;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.duowan.stubs.StubServers;
import com.duowan.supersdk.DwSuperPlatform;
import com.duowan.supersdk.app.TModule;
import com.duowan.supersdk.core.ProxySdk;
import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.entity.SdkPayOrder;
import com.duowan.supersdk.excpreport.report.ExpReportQueue;
import com.duowan.supersdk.excpreport.upload.ReportSender;
import com.duowan.supersdk.result.DwResult;
import com.duowan.supersdk.result.IResultListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.yy.yyplaysdk.SdkManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/**
 * DwSuperPlatform over a fresh ProxySdk, an Activity, the stand-ins and the local servers. The
 * manifest names the Xiaomi adapter; setMeta changes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class SdkTestBase {
    protected StubServers s;
    protected Activity activity;
    /**
     * Filled on the main looper by listener. await takes each matching result out, so a test that
     * asserts the list is empty is showing that nothing further was delivered.
     */
    protected final List<DwResult> results = new ArrayList<>();
    protected final IResultListener listener = new IResultListener() {
        @Override
        public void onResult(DwResult result) {
            results.add(result);
        }
    };

    @Before
    public void setUpSdk() throws Exception {
        // Runs first, so that no report sent during the rest of set-up can reach the real fallback
        // addresses.
        pointFallbacksHere();
        // Singletons and statics a test must not inherit from the one before.
        setStatic(ProxySdk.class, "intance", null);
        // Resetting this to 0 stops the previous test's last login from debouncing this test's
        // first login.
        setStatic(DwSuperPlatform.class, "lastClickTime", 0L);
        TModule.gMainContext = null;
        // Both libraries answer a pay as unpaid unless a test sets these flags.
        MiCommplatform.answerPaid = false;
        SdkManager.answerPaid = false;
        // Clears the record of killed processes, so that killed() reflects only this test.
        ShadowProcess.clearKilledProcesses();
        // With both permissions granted, init goes straight to its request instead of stopping to
        // ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        s = StubServers.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownSdk() {
        s.stop();
    }

    /** The fixed fallback addresses point at this machine before anything can reach them. */
    public static void pointFallbacksHere() throws Exception {
        ExpReportQueue.HOSTIP = "127.0.0.1";
        ReportSender.reportIp = "127.0.0.1";
        Class<?> agent = Class.forName("com.duowan.supersdk.report.ReportAgent");
        setStatic(agent, "HI_IP_URL", "http://127.0.0.1/c.gif?");
        setStatic(agent, "IP_URL_FORMAT", "http://127.0.0.1/c.gif?%.0s");
        Class<?> client = Class.forName("com.duowan.supersdk.report2.ReportClient");
        setStatic(client, "backupUrl", "http://127.0.0.1/c.gif?");
        setStatic(client, "urlFormat", "http://127.0.0.1/c.gif?%.0s");
    }

    /**
     * getDeclaredField finds only fields declared on c itself, not inherited ones. setAccessible
     * lets private fields be written, and passing null as the target works only for static fields.
     */
    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Writes into the metaData of the installed package, which the SDK reads as its manifest
     * metadata. This depends on the manifest's entries already giving a metaData bundle.
     */
    protected static void setMeta(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /**
     * The result arrives later on the main looper as category 0. The appid is the value the init
     * request carries as appId.
     */
    protected void init() {
        SdkInitInfo info = new SdkInitInfo();
        info.appid = "MCQSJH";
        info.oritentation = 1;
        DwSuperPlatform.init(activity, info, listener);
    }

    protected DwResult initAndWait() {
        init();
        return await(0);
    }

    /**
     * Categories as these tests use them: 0 init, 1 login, 2 logout, 3 pay, 4 exit.
     */
    protected DwResult loginAndWait() {
        DwSuperPlatform.login(activity);
        return await(1);
    }

    protected static SdkPayOrder order() {
        SdkPayOrder o = new SdkPayOrder();
        o.orderId = "G1";
        o.itemId = "7";
        o.itemName = "Gem";
        o.amount = 6;
        o.serverId = "S1";
        o.roleId = "R1";
        o.remark = "x";
        return o;
    }

    /** Runs the main looper (100 ms of clock a turn) until a result of this category comes. */
    protected DwResult await(int category) {
        // Gives up after 15 seconds of wall time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (DwResult r : results) {
                if (r.category == category) {
                    // Returning straight after the remove keeps the loop from going on over a list
                    // that has just changed. Only the first match is taken, and any others stay
                    // for later calls.
                    results.remove(r);
                    return r;
                }
            }
            sleep();
        }
        // fail throws, so the return below is never reached.
        fail("no result of category " + category);
        return null;
    }

    /** Runs the main looper until the servers have seen n requests at host + path, and a bit more. */
    protected List<StubServers.Received> awaitRequests(String host, String path, int n) {
        long end = System.currentTimeMillis() + 15000;
        // On timeout the loop simply stops, and the caller's own assertions see the shorter list.
        while (s.received(host, path).size() < n && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep();
        }
        // The extra settle catches requests that arrive after the n-th one, such as retries.
        settle();
        return s.received(host, path);
    }

    /** Runs the main looper a while (2 s of clock), for what follows a request or must not happen. */
    protected void settle() {
        // Twenty turns of 100 ms make 2 s of looper clock, plus about 0.4 s of real sleep.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep();
        }
    }

    protected static boolean killed() {
        // True once the SDK has asked to kill this process.
        return ShadowProcess.wasKilled(android.os.Process.myPid());
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
