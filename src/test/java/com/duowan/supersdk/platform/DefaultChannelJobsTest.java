/*
 * Each DwSuperPlatform job runs with THIRD_SDK_ADAPTER set empty, and the tests check the requests
 * the stub servers receive and the DwResult each job delivers. The meta-data is set before every
 * test, and most tests call initAndWait and loginAndWait from SdkTestBase before the job under
 * test. Static switches such as SdkManager.answerPaid and the stub's reply fields steer the
 * failure and success branches.
 */
package com.duowan.supersdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.duowan.supersdk.DwSuperPlatform;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.result.DwResult;
import com.duowan.supersdk.result.SdkLoginResult;
import com.duowan.supersdk.result.SdkPayResult;
import com.yy.yp.Ypc;
import com.yy.yyplaysdk.SdkManager;
import com.yy.yyplaysdk.SessionInfo;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The jobs whose path differs on the default channel (THIRD_SDK_ADAPTER empty: GameSDK over yyplaysdk). */
public class DefaultChannelJobsTest extends SdkTestBase {

    @Before
    public void useDefaultChannel() {
        // This runs before each test, so the adapter choice made at init sees an empty name and
        // takes the default path.
        setMeta("THIRD_SDK_ADAPTER", "");
    }

    @Test
    public void initGoesThroughGameSdk() {
        assertTrue(initAndWait().success);
        // The init request carries channel YY.
        assertEquals("YY", s.received("sdk-login.example", "/init.do").get(0).params.get("channel"));
    }

    @Test
    public void loginChecksTheChannelAccount() {
        initAndWait();
        SdkLoginResult r = (SdkLoginResult) loginAndWait();
        // This reads the first check.do request, which is the one login sent.
        Map<String, String> p = s.received("sdk-login.example", "/check.do").get(0).params;
        assertTrue(r.success);
        // The account and the sid prefix come from the check.do reply, and the request names
        // source, channel and sdkSource as listed.
        assertEquals("player_MCQSJH", r.account);
        assertTrue(r.sessionId.startsWith("sid"));
        assertEquals(Arrays.asList("mgsdk", "YY#YY_TEST", "yy_fx"), Arrays.asList(p.get("source"), p.get("channel"), p.get("sdkSource")));
        // code is JSON text whose sid field begins with the session value.
        assertTrue(p.get("code").startsWith("{\"sid\":\"session_MCQSJH_"));
    }

    @Test
    public void loginFailsWith101WhenTheCheckAnswersNull() {
        initAndWait();
        // A reply body of the literal text null makes login fail with code 101.
        s.checkReply = "null";
        DwResult r = loginAndWait();
        assertEquals(Arrays.asList(false, 101), Arrays.asList(r.success, r.code));
    }

    @Test
    public void payGoesThroughGameSdk() {
        initAndWait();
        loginAndWait();
        DwSuperPlatform.pay(activity, order());
        // await(3) waits for a pay result: unpaid gives code 102, and after answerPaid is set the
        // same call succeeds with order G1.
        DwResult r = await(3);
        assertEquals(Arrays.asList(false, 102), Arrays.asList(r.success, r.code));
        SdkManager.answerPaid = true;
        DwSuperPlatform.pay(activity, order());
        SdkPayResult paid = (SdkPayResult) await(3);
        assertTrue(paid.success);
        assertEquals("G1", paid.orderId);
    }

    @Test
    public void logoutGoesThroughGameSdk() {
        initAndWait();
        loginAndWait();
        DwSuperPlatform.logout(activity);
        // await(2) waits for the logout result.
        assertTrue(await(2).success);
    }

    @Test
    public void exitGoesThroughGameSdk() {
        initAndWait();
        DwSuperPlatform.exitGame(activity);
        // settle drains pending work. Exit on this path ends through the process kill that
        // killed() reports, not by finishing the activity.
        settle();
        assertTrue(killed());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void gameDataReachesGameSdkAndTheAntiPlugin() {
        // initPlugCode 1 turns the anti-plugin on in the init reply, which shows up as onOff:1 in
        // the json handed to Ypc.
        s.initPlugCode = 1;
        initAndWait();
        loginAndWait();
        SdkGameDataInfo data = new SdkGameDataInfo();
        data.mAct = SdkGameDataInfo.GameDataAct.ENTRY_SERVER;
        data.mRoleId = "R1";
        data.mServerId = "S1";
        DwSuperPlatform.reportGameData(activity, data);
        // ENTRY_SERVER copies the server and role into SessionInfo.
        assertEquals(Arrays.asList("S1", "R1"), Arrays.asList(SessionInfo.getInstance().serverId, SessionInfo.getInstance().roleId));
        assertTrue(Ypc.lastJson.contains("\"serverId\":\"S1\""));
        assertTrue(Ypc.lastJson.contains("\"onOff\":1"));
        assertTrue(Ypc.lastJson.contains("\"gameId\":\"MCQSJH\""));
    }

    @Test
    public void sdkSourceAndOptionalCallsAnswerAsTheDefaultAdapterSays() {
        initAndWait();
        DwSuperPlatform.openUserCenter(activity);
        DwSuperPlatform.toForum(activity);
        assertEquals("yy_fx", DwSuperPlatform.getSdkSource(activity));
        // The default adapter hides the user center and forum, supports account switching and
        // reports adult status 1.
        assertEquals(Arrays.asList(false, false, true, 1), Arrays.asList(DwSuperPlatform.needShowUserCenter(activity),
                DwSuperPlatform.isShowForum(activity), DwSuperPlatform.isSupportAccountSwitch(activity),
                DwSuperPlatform.getAdultStatus(activity)));
    }
}
