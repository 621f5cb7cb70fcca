/*
 * These tests run exception reporting end to end against stub servers: one report per
 * ExceptionType with its signed form, retries and the fallback on a failing server, crash files
 * left by YYGameCrashExceptionHandler and uploaded on the next init, and the timeout of a stalled
 * post. Reports leave on a background queue, so the tests poll the received requests with short
 * sleeps instead of idling a looper. Each test first resets ProxySdk.hasInitExcepReport so that
 * afterAppOnCreate sets reporting up again.
 */
package com.duowan.supersdk.excpreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.duowan.stubs.StubServers;
import com.duowan.supersdk.DwSuperPlatform;
import com.duowan.supersdk.core.ProxySdk;
import com.duowan.supersdk.excpreport.ExceptionReport.ExceptionType;
import com.duowan.supersdk.excpreport.module.YYGameCrashExceptionHandler;
import com.duowan.supersdk.http.HttpClient2;
import com.duowan.supersdk.platform.SdkTestBase;
import com.duowan.supersdk.util.JUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Exception reports (excpreport) from the app hooks, and the crash files a game's handler leaves. */
public class ExceptionReportTest extends SdkTestBase {

    @Before
    public void hooksRunAgainForThisApp() throws Exception {
        // Without a fresh false flag, the hooks would treat reporting as already set up and skip
        // it.
        setStatic(ProxySdk.class, "hasInitExcepReport", new AtomicBoolean(false));
    }

    @Test
    public void reportsOfEachTypeReachLogDoWithTheSignedForm() throws Exception {
        DwSuperPlatform.afterAppOnCreate(RuntimeEnvironment.getApplication());
        for (ExceptionType t : ExceptionType.values()) {
            // The third argument is an action time; the checks below show that only the two crash
            // types send it, as actTime.
            ExceptionReport.normalExpReport(t, "exc " + t.getCode(), "111");
        }

        // The queue works on its own thread: the main looper does not run here.
        Map<String, Map<String, String>> byCode = forms("exc ");
        // The loop polls up to 250 times at 20 ms, about 5 s, until one form per code has arrived.
        for (int i = 0; i < 250 && byCode.size() < 5; i++) {
            Thread.sleep(20);
            byCode = forms("exc ");
        }
        Thread.sleep(300);
        // One distinct code per ExceptionType value, five in all.
        assertEquals(5, byCode.size());
        for (ExceptionType t : ExceptionType.values()) {
            Map<String, String> p = byCode.get("" + t.getCode());
            boolean crash = t == ExceptionType.Excep_GameCrash || t == ExceptionType.Excep_SdkCrash;
            assertEquals("exc " + t.getCode(), text(p));
            assertEquals(t.getTypeName(), p.get("name"));
            // Crash types send msg Base64-encoded and mark it with encrypt=1; text decodes the
            // message to match.
            assertEquals(crash ? "1" : "0", p.get("encrypt"));
            assertEquals(crash, "111".equals(p.get("actTime")));
            assertEquals("sdkexception", p.get("pid"));
            assertEquals("0", p.get("hijack"));
            // The sign is the MD5 of the pid, code and repTime fields written as name=value with
            // no separators, then a fixed salt; for code 1001 that is
            // "pid=sdkexceptioncode=1001repTime=" plus the sent repTime, then the salt.
            assertEquals(JUtils.md5("pid=sdkexceptioncode=" + t.getCode() + "repTime=" + p.get("repTime")
                    + "SIGN_SALT_PLACEHOLDER"), p.get("sign"));
        }
    }

    @Test
    public void failingReportIsRetriedThenSentByIpWithTheHostHeader() throws Exception {
        // The stub answers log.do with 500, so every attempt fails and the client keeps retrying.
        s.fail("game-report.example", "/app/log.do", 500);
        DwSuperPlatform.afterAppOnCreate(RuntimeEnvironment.getApplication());
        ExceptionReport.normalExpReport(ExceptionType.Excep_Network, "log.do down");
        List<StubServers.Received> tries = new ArrayList<>();
        for (int i = 0; i < 250 && tries.size() < 4; i++) {
            // Moving the shadow clock ahead one second per round lets retry delays measured on the
            // system clock run out without real waiting.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(20);
            tries.clear();
            for (StubServers.Received r : s.received()) {
                if ("log.do down".equals(r.params.get("msg"))) {
                    tries.add(r);
                }
            }
        }
        Thread.sleep(300);
        // There are four attempts in all, and each keeps the report host in its Host header. The
        // fourth, sent by IP, sets hijack=1; the third still has 0.
        assertEquals(4, tries.size());
        for (StubServers.Received r : tries) {
            assertEquals("game-report.example", r.headers.get("host"));
        }
        assertEquals("0", tries.get(2).params.get("hijack"));
        assertEquals("1", tries.get(3).params.get("hijack"));
    }

    @Test
    public void crashFilesLeftByTheGameHandlerAreUploadedOnTheNextInit() throws Exception {
        // The handler writes one file per crash into this directory under the app's files dir.
        final File dir = new File(activity.getFilesDir(), "yycrash");
        final List<Integer> filesWhenPassedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The handler before it, which may end the process as soon as it is called.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // This records how many files exist when the crash is passed on, which shows each
                // file is written before the earlier handler runs.
                filesWhenPassedOn.add(dir.list() == null ? 0 : dir.list().length);
            }
        });
        try {
            // Building the handler installs it as the default; it chains to the recording handler
            // set just above.
            new YYGameCrashExceptionHandler(activity);
            RuntimeException game = new IllegalStateException("boss fight");
            // A fixed frame from outside the sdk, so the uploaded text can be checked for
            // com.game.Boss.hit.
            game.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.game.Boss", "hit", "Boss.java", 7)});
            crash(game, dir, 1);
            // This one is thrown from test code, so its stack holds com.duowan.supersdk frames;
            // the assertions expect code 1002 for it and 1001 for the game crash.
            crash(new IllegalArgumentException("sdk side"), dir, 2);
        } finally {
            // The runner's handler is restored even when a step above fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Arrays.asList(1, 2), filesWhenPassedOn);
        String gameFile = null;
        // The game crash file is found by its content, since the names alone do not say which
        // crash each holds.
        for (String name : dir.list()) {
            if (new String(Files.readAllBytes(new File(dir, name).toPath())).contains("boss fight")) {
                gameFile = name;
            }
        }

        initAndWait();
        awaitRequests("game-report.example", "/app/log.do", 2);
        Map<String, String> g = forms("boss fight").get("1001");
        assertTrue(text(g).contains("com.game.Boss.hit"));
        // The file name after its first five characters must equal the actTime sent, which ties
        // the form to that file.
        assertEquals(gameFile.substring(5), g.get("actTime"));
        assertTrue(text(forms("sdk side").get("1002")).contains("com.duowan.supersdk"));
        // Files are deleted once uploaded, leaving the directory empty.
        assertEquals(0, dir.list().length);
    }

    @Test
    public void reportToAServerThatStallsGivesUpAtTheTimeout() throws Exception {
        // With a backlog of 1 on loopback, connections queue but nothing ever reads or answers, so
        // the post can end only by its timeout.
        try (final ServerSocket stalls = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final int[] code = {0};
            Thread post = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 500 is passed as the timeout, and -1 is the code the assertion expects once
                    // the client gives up.
                    code[0] = HttpClient2.requestPostWithHost("http://127.0.0.1:" + stalls.getLocalPort() + "/app/log.do",
                            "a=1".getBytes(), true, "game-report.example", null, 500);
                }
            });
            // As a daemon, a hung post cannot keep the test JVM from exiting.
            post.setDaemon(true);
            post.start();
            // The wait is capped at 10 s; a thread still alive afterwards means the timeout was
            // not applied.
            post.join(10000);
            assertFalse(post.isAlive());
            assertEquals(-1, code[0]);
        }
    }

    /** An uncaught exception on a thread of the game's, then the wait for the handler's file. */
    private static void crash(final RuntimeException e, File dir, int files) throws Exception {
        Thread.sleep(10); // files are named by the millisecond
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                throw e;
            }
        });
        t.start();
        // join returns when the thrower dies, and the loop below still waits up to 5 s for the
        // expected file count.
        t.join();
        // dir.list() stays null until the handler has created the directory.
        for (int i = 0; i < 250 && (dir.list() == null || dir.list().length < files); i++) {
            Thread.sleep(20);
        }
        assertEquals(files, dir.list().length);
    }

    /** The log.do forms received whose message contains mark, by code. */
    private Map<String, Map<String, String>> forms(String mark) {
        Map<String, Map<String, String>> byCode = new HashMap<>();
        // A later form with the same code replaces the earlier one in the map.
        for (StubServers.Received r : s.received("game-report.example", "/app/log.do")) {
            if (text(r.params).contains(mark)) {
                byCode.put(r.params.get("code"), r.params);
            }
        }
        return byCode;
    }

    /** The message as sent: crash types Base64 it and say so with encrypt=1. */
    private static String text(Map<String, String> p) {
        return "1".equals(p.get("encrypt")) ? new String(Base64.decode(p.get("msg"), Base64.DEFAULT)) : p.get("msg");
    }
}
