/*
 * Runs each public DwSuperPlatform job with the adapter named in the manifest, against the local
 * servers. Covered are init and its permission request, init and login failures, the login check,
 * pay and its deposit order, the recharge-closed toast, logout, exit, the channel code, the
 * optional feature flags and the forwarding of lifecycle calls. Before a call, a test changes how
 * the servers answer through fields on s, such as initOpen, initStatus, checkStatus, checkReply
 * and initRecharge. It then reads the returned DwResult and the recorded requests.
 */
package com.duowan.supersdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.duowan.stubs.StubServers;
import com.duowan.supersdk.DwSuperPlatform;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.result.DwResult;
import com.duowan.supersdk.result.SdkLoginResult;
import com.duowan.supersdk.result.SdkPayResult;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The SDK's jobs through DwSuperPlatform with the manifest's adapter, YYXiaomiSdkAdapter. */
public class XiaomiJobsTest extends SdkTestBase {
    /**
     * The two permissions init checks for. SdkTestBase grants them, so a test has to deny them
     * itself.
     */
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void initReachesInitDoAndSucceeds() {
        DwResult r = initAndWait();
        assertTrue(r.success);
        assertEquals("MCQSJH", s.received("sdk-login.example", "/init.do").get(0).params.get("appId"));
    }

    @Test
    public void initAsksForMissingPermissionsAndGoesOnOnceGranted() {
        // With the permissions denied, init asks for them and stops before any request is sent.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS);
        init();
        settle();
        assertEquals(190230, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(s.received("sdk-login.example", "/init.do").isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // Forwards the user's answer, with both entries 0 (PERMISSION_GRANTED), and init goes on
        // to succeed.
        DwSuperPlatform.onRequestPermissionsResult(activity, 190230, PERMS, new int[]{0, 0});
        assertTrue(await(0).success);
    }

    @Test
    public void initFailsWith103WhenClosedRefusedOrOffline() {
        // With initOpen false the server reports init as closed. The result carries code 103 and a
        // reason ending in "[closed]".
        s.initOpen = false;
        DwResult r = initAndWait();
        assertEquals(Arrays.asList(false, 103, "初始化失败:[closed]"), Arrays.asList(r.success, r.code, r.reason));
        s.initOpen = true;
        s.initStatus = 500;
        r = initAndWait();
        assertEquals(Arrays.asList(false, 103), Arrays.asList(r.success, r.code));
        // With no active network, init fails before any request. That is why only the closed and
        // status-500 attempts appear at init.do.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        r = initAndWait();
        assertEquals(Arrays.asList(false, 103), Arrays.asList(r.success, r.code));
        assertEquals(2, s.received("sdk-login.example", "/init.do").size());
    }

    @Test
    public void loginChecksTheXiaomiAccountAndAnswersTheSession() {
        initAndWait();
        SdkLoginResult r = (SdkLoginResult) loginAndWait();
        Map<String, String> p = s.received("sdk-login.example", "/check.do").get(0).params;
        assertTrue(r.success);
        // The session id is "sid" followed by the account.
        assertEquals("sid" + r.account, r.sessionId);
        assertEquals(Arrays.asList("xiaomi", "xiaomi", "YY"), Arrays.asList(p.get("source"), p.get("sdkSource"), p.get("channel")));
        // The code parameter is a JSON object whose session value begins with "mi_session_".
        assertTrue(p.get("code").startsWith("{\"session\":\"mi_session_"));
    }

    @Test
    public void loginFailsWith101WhenTheCheckRefusesOrAnswersNoJson() {
        initAndWait();
        s.checkStatus = 500;
        DwResult r = loginAndWait();
        assertEquals(Arrays.asList(false, 101), Arrays.asList(r.success, r.code));
        // The logout lets the next login through the five-second debounce.
        DwSuperPlatform.logout(activity);
        await(2);
        // A reply that is not JSON also fails the login with 101.
        s.checkReply = "<html>busy</html>";
        r = loginAndWait();
        assertEquals(Arrays.asList(false, 101), Arrays.asList(r.success, r.code));
    }

    @Test
    public void payOrdersThenBillsUnpaidUnlessTheStandInPays() {
        initAndWait();
        SdkLoginResult login = (SdkLoginResult) loginAndWait();
        DwSuperPlatform.pay(activity, order());
        // Pay answers as category 3. With answerPaid false, the library reports the order unpaid
        // and the result code is 102.
        SdkPayResult r = (SdkPayResult) await(3);
        assertEquals(Arrays.asList(false, 102), Arrays.asList(r.success, r.code));
        StubServers.Received deposit = s.received("pay.example", "/union/xiaomi/deposit.do").get(0);
        assertEquals("POST", deposit.method);
        // uid is "t" plus the account, amount is the order's 6, and productDesc joins itemId and
        // itemName as "7_Gem".
        assertEquals(Arrays.asList("G1", "t" + login.account, "2882303761517000000", "6", "7_Gem"),
                Arrays.asList(deposit.params.get("sdkOrderId"), deposit.params.get("uid"), deposit.params.get("appId"),
                        deposit.params.get("amount"), deposit.params.get("productDesc")));
        // Once the library reports the order paid, the result succeeds and its orderId is
        // "success".
        MiCommplatform.answerPaid = true;
        DwSuperPlatform.pay(activity, order());
        r = (SdkPayResult) await(3);
        assertTrue(r.success);
        assertEquals("success", r.orderId);
    }

    @Test
    public void payWithRechargeClosedOnlyToasts() {
        // The server's init reply marks recharge as closed.
        s.initRecharge = false;
        initAndWait();
        DwSuperPlatform.pay(activity, order());
        settle();
        assertEquals("recharge closed", ShadowToast.getTextOfLatestToast());
        assertTrue(s.received("pay.example", "/union/xiaomi/deposit.do").isEmpty());
        // Pay then sends no deposit order and delivers no result, only the toast.
        assertTrue(results.isEmpty());
    }

    @Test
    public void logoutAnswersCategory2() {
        initAndWait();
        loginAndWait();
        DwSuperPlatform.logout(activity);
        assertTrue(await(2).success);
    }

    @Test
    public void exitAnswers201BeforeInitAndExitsThroughXiaomiAfter() {
        s.initOpen = false;
        initAndWait();
        DwSuperPlatform.exitGame(activity);
        // Init failed because the server reported it closed. Exit at that point answers category 4
        // with code 201.
        assertEquals(201, await(4).code);
        s.initOpen = true;
        initAndWait();
        DwSuperPlatform.exitGame(activity);
        settle();
        // After a successful init, exit finishes the activity and asks to kill the process.
        assertTrue(activity.isFinishing());
        assertTrue(killed());
    }

    @Test
    public void channelCodeAndSdkSourceComeFromInitAndAdapter() {
        // Before init the channel code is "{}". After init it is whatever extra the init reply
        // carried.
        assertEquals("{}", DwSuperPlatform.getChannelCode());
        initAndWait();
        assertEquals(s.initChannelExtra, DwSuperPlatform.getChannelCode());
        assertEquals("xiaomi", DwSuperPlatform.getSdkSource(activity));
    }

    @Test
    public void optionalCallsAnswerAsTheXiaomiAdapterSays() {
        initAndWait();
        DwSuperPlatform.openUserCenter(activity);
        DwSuperPlatform.toForum(activity);
        DwSuperPlatform.verifyAdult(activity);
        DwSuperPlatform.openCustomerServicePage(activity);
        DwSuperPlatform.checkBindPhone(activity);
        DwSuperPlatform.showBindPhoneView(activity);
        // The values, in order: user center, forum, account switch, adult status, fcm, customer
        // service, bind phone.
        assertEquals(Arrays.asList(false, false, true, 1, false, false, false), Arrays.asList(
                DwSuperPlatform.needShowUserCenter(activity), DwSuperPlatform.isShowForum(activity),
                DwSuperPlatform.isSupportAccountSwitch(activity), DwSuperPlatform.getAdultStatus(activity),
                DwSuperPlatform.isSupportFcm(activity), DwSuperPlatform.isSupportCustomerService(activity),
                DwSuperPlatform.isSupportBindPhone(activity)));
        // None of the six calls above delivers a result.
        assertTrue(results.isEmpty());
    }

    @Test
    public void lifecycleCallsAndGameDataReachTheAdapter() {
        setMeta("THIRD_SDK_ADAPTER", RecordingAdapter.class.getName());
        RecordingAdapter.calls.clear();
        initAndWait();
        SdkGameDataInfo data = new SdkGameDataInfo();
        data.mAct = SdkGameDataInfo.GameDataAct.ENTRY_SERVER;
        DwSuperPlatform.reportGameData(activity, data);
        DwSuperPlatform.onStart(activity);
        DwSuperPlatform.onResume(activity);
        DwSuperPlatform.onPause(activity);
        DwSuperPlatform.onStop(activity);
        DwSuperPlatform.onRestart(activity);
        DwSuperPlatform.onNewIntent(activity, new Intent());
        DwSuperPlatform.onActivityResult(activity, 5, 0, null);
        DwSuperPlatform.changeOrientation(activity, 0);
        DwSuperPlatform.onDestroy(activity);
        // RecordingAdapter logs each call in the order it is made. gameData records the act's name
        // and activityResult records its request code.
        assertEquals(Arrays.asList("gameData:ENTRY_SERVER", "start", "resume", "pause", "stop", "restart", "newIntent",
                "activityResult:5", "orientation:0", "destroy"), RecordingAdapter.calls);
    }
}
