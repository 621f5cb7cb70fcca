package com.duowan.supersdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.duowan.stubs.StubServers;
import com.duowan.supersdk.DwSuperPlatform;
import com.duowan.supersdk.core.ProxySdk;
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
        setMeta("THIRD_SDK_ADAPTER", RecordingAdapter.class.getName());
        RecordingAdapter.calls.clear();
        initAndWait();
        DwSuperPlatform.login(activity);
        DwSuperPlatform.login(activity);
        assertEquals(1, RecordingAdapter.calls.size());
        DwSuperPlatform.logout(activity);
        DwSuperPlatform.login(activity);
        assertEquals(2, RecordingAdapter.calls.size());
    }

    @Test
    public void initRequestIsSignedOverItsSortedDeviceParams() {
        initAndWait();
        Map<String, String> p = new TreeMap<>(s.received("sdk-login.example", "/init.do").get(0).params);
        String sign = p.remove("sign");
        StringBuilder raw = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            raw.append(raw.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        assertEquals(JUtils.md5(raw + "YOUR_CLIENT_KEY"), sign);
        assertEquals(Arrays.asList("appId", "channel", "machine", "mid", "platform", "time", "version"), new ArrayList<>(p.keySet()));
        assertTrue(p.get("mid").startsWith(UuidManager.fetchUUid(RuntimeEnvironment.getApplication()) + "#"));
    }

    @Test
    public void initChannelIsYyForTheDefaultAdapterAndYyPrefixedIds() throws Exception {
        List<String> sent = new ArrayList<>();
        for (String alias : new String[]{"Yy_abc", "XM_1", null}) {
            setStatic(ProxySdk.class, "intance", null);
            if (alias == null) {
                setMeta("THIRD_SDK_ADAPTER", "");
            } else {
                setMeta("gameAliasChannel", alias);
            }
            initAndWait();
            List<StubServers.Received> init = s.received("sdk-login.example", "/init.do");
            List<StubServers.Received> upgrade = s.received("upgrade.example", "/api/app/upgrade");
            sent.add(init.get(init.size() - 1).params.get("channel") + "/" + upgrade.get(upgrade.size() - 1).params.get("channel"));
        }
        assertEquals(Arrays.asList("YY/YY", "XM_1/XM_1", "YY/YY"), sent);
    }

    @Test
    public void tenQuickLoginChecksTurnTheNextLoginIntoLogout() {
        initAndWait();
        for (int i = 0; i < 10; i++) {
            assertTrue(loginAndWait().success);
            DwSuperPlatform.logout(activity);
            await(2);
        }
        DwSuperPlatform.login(activity);
        assertEquals(2, await(2).category);
        settle();
        assertEquals(10, s.received("sdk-login.example", "/check.do").size());
        assertTrue(results.isEmpty());
    }
}
