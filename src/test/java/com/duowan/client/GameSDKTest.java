/*
 * Robolectric tests drive the GameSDK facade through init, login, logout, pay and exit, checking
 * the Result each posts to the notifier, and check that the role and server calls reach later pay
 * orders. setUp initializes the SDK on a fresh activity and idles once. idle runs the main looper
 * so queued callbacks reach the results list, then returns the newest one. SdkManager.answerPaid
 * is static, so tearDown resets it to keep the next test unpaid.
 */
package com.duowan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.duowan.client.proxy.PayOrder;
import com.duowan.client.proxy.result.ExitResult;
import com.duowan.client.proxy.result.IResultNotifier;
import com.duowan.client.proxy.result.LoginResult;
import com.duowan.client.proxy.result.PayResult;
import com.duowan.client.proxy.result.Result;
import com.yy.yyplaysdk.SdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The com.duowan.client facade's jobs, through GameSDK over the yyplaysdk stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameSDKTest {
    private final List<Result> results = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Init posts a category 0 result, so every test starts with that one result already in the
        // list.
        GameSDK.init(activity, "APP1", "{\"channelCode\":\"CH\"}", 1, false, false, new IResultNotifier() {
            @Override
            public void onResult(Result result) {
                results.add(result);
            }

            @Override
            public void forceLogout() {
            }
        });
        idle();
    }

    @After
    public void tearDown() {
        SdkManager.answerPaid = false;
    }

    /**
     * Results are posted to the main looper and arrive only when it is idled. If a call posted
     * nothing, idle returns the previous result instead of failing at once.
     */
    private Result idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    @Test
    public void init() {
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).category);
        assertTrue(results.get(0).success);
    }

    @Test
    public void login() {
        GameSDK.login();
        LoginResult r = (LoginResult) idle();
        // The tests pin these category numbers: 0 init, 1 login, 2 logout, 3 pay, 4 exit.
        assertEquals(1, r.category);
        assertTrue(r.success);
        assertTrue(r.account.contains("APP1"));
        assertFalse(r.sessionId.isEmpty());
        assertTrue(r.uid > 0);
    }

    @Test
    public void logout() {
        GameSDK.logout();
        Result r = idle();
        assertEquals(2, r.category);
        assertTrue(r.success);
    }

    @Test
    public void payAnswersUnpaidUnlessTheTestSaysPaid() {
        // answerPaid is still false here, so this first order must come back unsuccessful.
        GameSDK.pay(PayOrder.create("o1").amount(600).itemId("gem"));
        PayResult r = (PayResult) idle();
        assertEquals(3, r.category);
        assertFalse(r.success);

        // Setting the static flag makes the next pay answer paid and echo its order id.
        SdkManager.answerPaid = true;
        GameSDK.pay(PayOrder.create("o2").amount(600));
        r = (PayResult) idle();
        assertTrue(r.success);
        assertEquals("o2", r.orderId);
    }

    @Test
    public void exit() {
        GameSDK.exitGame(activity);
        ExitResult r = (ExitResult) idle();
        assertEquals(4, r.category);
        assertTrue(r.isExit);
    }

    @Test
    public void roleAndServerCallsReachTheNextPayOrder() {
        // The server and role given here are picked up by PayOrder.create without being passed to
        // it.
        GameSDK.enterServer("s1", "r1", "1");
        PayOrder order = PayOrder.create("o1");
        assertEquals("s1", order.serverId);
        assertEquals("r1", order.roleId);

        // onRoleCreate and onRoleLevelUp take the role first and the server last, unlike
        // enterServer; the last call wins, so r3 and s3 replace r2 and s2.
        GameSDK.onRoleCreate("r2", "1", "s2");
        GameSDK.onRoleLevelUp("r3", "2", "1", "s3");
        order = PayOrder.create("o2");
        assertEquals("s3", order.serverId);
        assertEquals("r3", order.roleId);
    }
}
