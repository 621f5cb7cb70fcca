/*
 * Checks the game-event beacon that init, login, game data, logout and Report.report send as GET
 * requests to /c.gif. The tests cover the actions, the signature, the extra field, mobile network
 * naming, and the retries and fallback when the beacon fails. freshPrefs clears the cached
 * SpConfig preferences before each test. Retries left by earlier tests can still arrive, so
 * beacon() keeps only the requests whose actime is no older than the start of this test.
 */
package com.duowan.supersdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.duowan.stubs.StubServers;
import com.duowan.supersdk.DwSuperPlatform;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.platform.SdkTestBase;
import com.duowan.supersdk.util.JUtils;
import com.duowan.supersdk.util.SpConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The game-event beacon (Report, ReportAgent, ReportQueue) as ProxySdk drives it. */
public class ReportBeaconTest extends SdkTestBase {
    /**
     * Set when the test instance is built, before any of this test's requests are made.
     */
    private final long start = System.currentTimeMillis();

    @Before
    public void freshPrefs() throws Exception {
        // Keeps SpConfig from holding a preferences object cached by an earlier test.
        setStatic(SpConfig.class, "sPrefs", null);
    }

    @Test
    public void lifecycleEventsAndTheHeartbeatReachTheBeaconSigned() {
        initAndWait();
        loginAndWait();
        SdkGameDataInfo role = new SdkGameDataInfo();
        role.mAct = SdkGameDataInfo.GameDataAct.CREATE_ROLE;
        role.mRoleId = "R1";
        role.mRoleName = "Hero";
        role.mServerId = "S1";
        DwSuperPlatform.reportGameData(activity, role);
        role.mAct = SdkGameDataInfo.GameDataAct.ENTRY_SERVER;
        DwSuperPlatform.reportGameData(activity, role);
        // Moves the looper clock on 60 s, which lets a heartbeat go out with actionvalue 60.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        DwSuperPlatform.logout(activity);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // A second init adds a second "init" action, making nine beacons in all.
        initAndWait();

        awaitRequests("ylog.example", "/c.gif", 9);
        List<StubServers.Received> beacon = beacon("ylog.example");
        List<String> actions = new ArrayList<>();
        for (StubServers.Received r : beacon) {
            actions.add(r.params.get("action"));
            assertTrue(r.query.startsWith("act=ddmgevent&"));
            // The key is the md5 of "ddmgevent", then the request's time, then the salt, with no
            // separators.
            assertEquals(JUtils.md5("ddmgevent" + r.params.get("time") + "REPORT_SIGN_SALT"), r.params.get("key"));
            assertEquals("MCQSJH", r.params.get("gameid"));
        }
        // The send order varies, so the actions are sorted before they are compared.
        actions.sort(null);
        assertEquals(Arrays.asList("access", "creterole", "heartbeat", "init", "init", "install", "login",
                "loginout", "showlogin"), actions);
        for (StubServers.Received r : beacon) {
            if ("creterole".equals(r.params.get("action"))) {
                assertEquals("R1", r.params.get("roleid"));
                assertEquals("S1", r.params.get("gser"));
            } else if ("heartbeat".equals(r.params.get("action"))) {
                assertEquals("60", r.params.get("actionvalue"));
            }
        }
    }

    @Test
    public void aReportWithoutItsOwnExtraCarriesTheDeviceExtra() {
        initAndWait();
        Report.report("custom1", "1", "{\"x\":1}");
        Report.report("custom2", "2", null);
        awaitRequests("ylog.example", "/c.gif", 4);
        Map<String, String> extras = new TreeMap<>();
        for (StubServers.Received r : beacon("ylog.example")) {
            // Only the first five characters are compared, which is enough to tell the caller's
            // JSON from the device JSON.
            extras.put(r.params.get("action"), r.params.get("extra").substring(0, 5));
        }
        // custom1 keeps its own extra. custom2 passed null, so it carries the device extra
        // instead.
        assertEquals(Arrays.asList("{\"x\":", "{\"ime"), Arrays.asList(extras.get("custom1"), extras.get("custom2")));
    }

    @Test
    public void mobileNetworksAreNamedByTheirGeneration() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<Integer> types = new ArrayList<>();
        for (int subtype : new int[]{TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_NR}) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, subtype, true, NetworkInfo.State.CONNECTED));
            // A connected mobile network with the HSPAP subtype, then the NR subtype.
            types.add(JUtils.getNetworkType(activity));
        }
        // HSPAP is named Mobile3G and NR is named Mobile4G.
        assertEquals(Arrays.asList(JUtils.NetworkType.Mobile3G, JUtils.NetworkType.Mobile4G), types);
    }

    @Test
    public void failingBeaconIsRetriedThenSentByIpAndReportedAsNetworkException() throws Exception {
        s.fail("ylog.example", "/c.gif", 500);
        initAndWait();
        List<StubServers.Received> failures = new ArrayList<>();
        // Up to 300 turns of 1 s looper clock, until two failure logs and two fallback beacons
        // have arrived.
        for (int i = 0; i < 300 && (failures.size() < 2 || beacon("127.0.0.1").size() < 2); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
            // Each turn counts the failure logs again from everything received, so the list is
            // cleared first.
            failures.clear();
            for (StubServers.Received r : s.received("game-report.example", "/app/log.do")) {
                if (r.params.get("msg").startsWith("hidoo report fail")) {
                    failures.add(r);
                }
            }
        }
        // Gives late requests time to land, so the counts below are final.
        Thread.sleep(300);
        // install and init: three tries each at the beacon, then one at the fallback address
        assertEquals(6, beacon("ylog.example").size());
        assertEquals(2, beacon("127.0.0.1").size());
        assertEquals(2, failures.size());
        // The failure log carries code 1004, and its msg includes the status 500 and the beacon
        // URL.
        assertEquals("1004", failures.get(0).params.get("code"));
        assertTrue(failures.get(0).params.get("msg").contains("500 2https://ylog.example/c.gif?act=ddmgevent"));
    }

    /** This test's beacon requests at host (a retry left by an earlier test has an older actime). */
    private List<StubServers.Received> beacon(String host) {
        List<StubServers.Received> l = new ArrayList<>();
        for (StubServers.Received r : s.received(host, "/c.gif")) {
            // A request without an actime parameter makes parseLong throw.
            if (Long.parseLong(r.params.get("actime")) >= start) {
                l.add(r);
            }
        }
        return l;
    }
}
