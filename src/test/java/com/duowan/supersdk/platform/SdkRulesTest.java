/*
 * Checks the rules that every SDK job relies on. These are the five-second login debounce, the
 * signing of the init request, empty values for missing device fields, fallbacks for unusable
 * hooks and adapters, the HTTPS retry, the choice of channel name, and the cap on quick login
 * checks. Each test starts from the fresh singletons and local servers that SdkTestBase sets up.
 * It drives the SDK through DwSuperPlatform and waits on the main looper with initAndWait,
 * loginAndWait or await. It then reads what the servers recorded for a host and path.
 */
package com.duowan.supersdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.duowan.stubs.StubServers;
import com.duowan.supersdk.DwSuperPlatform;
import com.duowan.supersdk.app.DeviceFinger;
import com.duowan.supersdk.channel.ChannelConfig;
import com.duowan.supersdk.core.ProxySdk;
import com.duowan.supersdk.http.HttpRequestTask;
import com.duowan.supersdk.http.ResponseErrorListener;
import com.duowan.supersdk.runtime.DeviceInfo;
import com.duowan.supersdk.util.JUtils;
import com.yy.sdk.common.UuidManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on. */
public class SdkRulesTest extends SdkTestBase {

    @Test
    public void loginWithinFiveSecondsOfTheLastIsDroppedUntilLogout() {
        // The adapter named in the metadata is read at init, so it must be swapped before
        // initAndWait. The calls list is static and outlives each test, so it is cleared first.
        setMeta("THIRD_SDK_ADAPTER", RecordingAdapter.class.getName());
        RecordingAdapter.calls.clear();
        initAndWait();
        DwSuperPlatform.login(activity);
        // SdkTestBase resets lastClickTime to 0, so the first login gets through. This second
        // login comes within five seconds of it, so it never reaches the adapter.
        DwSuperPlatform.login(activity);
        assertEquals(1, RecordingAdapter.calls.size());
        DwSuperPlatform.logout(activity);
        // After the logout, a login inside the same five-second window reaches the adapter again.
        DwSuperPlatform.login(activity);
        assertEquals(2, RecordingAdapter.calls.size());
    }

    @Test
    public void initRequestIsSignedOverItsSortedDeviceParams() {
        initAndWait();
        // The TreeMap puts the keys in sorted order, so the signed text can be rebuilt in that
        // order. The sign value is taken out because it is not part of the text it signs.
        Map<String, String> p = new TreeMap<>(s.received("sdk-login.example", "/init.do").get(0).params);
        String sign = p.remove("sign");
        StringBuilder raw = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            // Joins the pairs as key=value with '&' between them and none before the first, for
            // example "appId=MCQSJH&channel=YY&...".
            raw.append(raw.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        // The key is appended straight after the last value, with no separator.
        assertEquals(JUtils.md5(raw + "YOUR_CLIENT_KEY"), sign);
        assertEquals(Arrays.asList("appId", "channel", "machine", "mid", "platform", "time", "version"), new ArrayList<>(p.keySet()));
        // The mid value is the device UUID, then '#', then further text.
        assertTrue(p.get("mid").startsWith(UuidManager.fetchUUid(RuntimeEnvironment.getApplication()) + "#"));
    }

    @Test
    public void aNullDeviceValueIsSignedAsTheEmptyValueItIsSentAs() throws Exception {
        initAndWait();
        // These values live in singletons that outlive the test, so they are saved here and put
        // back in the finally block.
        String finger = DeviceFinger.getDeviceFinger().version, info = DeviceInfo.getInstance().appVersion;
        DeviceFinger.getDeviceFinger().version = null;
        DeviceInfo.getInstance().appVersion = null;
        try {
            // Clearing the ProxySdk singleton makes the second init build its request values again
            // from the nulled fields.
            setStatic(ProxySdk.class, "intance", null);
            assertTrue(initAndWait().success);
            assertTrue(loginAndWait().success);
            // A null version goes out on the check as the empty string, not as the text "null".
            assertEquals("", s.received("sdk-login.example", "/check.do").get(0).params.get("version"));
        } finally {
            DeviceFinger.getDeviceFinger().version = finger;
            DeviceInfo.getInstance().appVersion = info;
        }
    }

    @Test
    public void hooksAndAdapterThatCannotBeUsedFallBackToTheDefaults() {
        String hooks = ChannelConfig.App_Config;
        // Points the hooks class at a type that is not a hooks class. afterAppOnCreate must go on
        // without throwing.
        ChannelConfig.App_Config = "java.lang.Object";
        try {
            DwSuperPlatform.afterAppOnCreate(RuntimeEnvironment.getApplication());
        } finally {
            ChannelConfig.App_Config = hooks;
        }
        // An adapter class that cannot be loaded still lets init succeed, and the channel sent is
        // the default "YY".
        setMeta("THIRD_SDK_ADAPTER", "com.example.NoSuchAdapter");
        assertTrue(initAndWait().success);
        assertEquals("YY", s.received("sdk-login.example", "/init.do").get(0).params.get("channel"));
    }

    @Test
    public void failingHttpsRequestIsRetriedByIpOverHttps() {
        // Every request to this path is answered with status 500, so each try fails.
        s.fail("collector.example", "/app/log.do", 500);
        final List<Exception> errors = new ArrayList<>();
        HttpRequestTask task = new HttpRequestTask("https://collector.example/app/log.do", null, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception error) {
                errors.add(error);
            }
        });
        task.setRequestMode(HttpRequestTask.MODE_POST);
        task.setPostData("a=1".getBytes());
        task.execute();
        List<StubServers.Received> tries = awaitRequests("collector.example", "/app/log.do", 2);
        // Both tries reach the server over TLS. After the second failure the listener gets exactly
        // one error.
        assertEquals(Arrays.asList(true, true), Arrays.asList(tries.get(0).secure, tries.get(1).secure));
        assertEquals(1, errors.size());
    }

    @Test
    public void initChannelIsYyForTheDefaultAdapterAndYyPrefixedIds() throws Exception {
        List<String> sent = new ArrayList<>();
        // The metadata set in one pass stays for the next. On the null pass, gameAliasChannel is
        // therefore still "XM_1" while the adapter is emptied.
        for (String alias : new String[]{"Yy_abc", "XM_1", null}) {
            // Init only runs again on a fresh ProxySdk, so the singleton is cleared on every pass.
            setStatic(ProxySdk.class, "intance", null);
            if (alias == null) {
                setMeta("THIRD_SDK_ADAPTER", "");
            } else {
                setMeta("gameAliasChannel", alias);
            }
            initAndWait();
            List<StubServers.Received> init = s.received("sdk-login.example", "/init.do");
            List<StubServers.Received> upgrade = s.received("upgrade.example", "/api/app/upgrade");
            // Takes the newest init and upgrade requests of this pass and records them as
            // "initChannel/upgradeChannel".
            sent.add(init.get(init.size() - 1).params.get("channel") + "/" + upgrade.get(upgrade.size() - 1).params.get("channel"));
        }
        // "Yy_abc" becomes "YY", "XM_1" passes through unchanged, and an empty adapter gives "YY"
        // even with the "XM_1" alias still set.
        assertEquals(Arrays.asList("YY/YY", "XM_1/XM_1", "YY/YY"), sent);
    }

    @Test
    public void tenQuickLoginChecksTurnTheNextLoginIntoLogout() {
        initAndWait();
        for (int i = 0; i < 10; i++) {
            assertTrue(loginAndWait().success);
            // The logout clears the debounce, and await(2) consumes its result so the next loop
            // sees only the login result.
            DwSuperPlatform.logout(activity);
            await(2);
        }
        DwSuperPlatform.login(activity);
        // The eleventh login is answered with a logout result (category 2) instead of a login.
        assertEquals(2, await(2).category);
        settle();
        // Only the ten earlier logins reached the check endpoint. The results list being empty
        // shows that no late login result followed.
        assertEquals(10, s.received("sdk-login.example", "/check.do").size());
        assertTrue(results.isEmpty());
    }
}
