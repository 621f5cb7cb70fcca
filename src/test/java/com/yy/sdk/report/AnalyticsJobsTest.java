/*
 * One test per job of the analytics library. Each test builds an agent with the base's channel,
 * product and source, drives its public API or its WebView bridge, and drains its task queue. It
 * then decodes the protobuf uploads the stub stats server got, or the tracker requests, and checks
 * their fields. Server failures, crashes and debug config are staged here, and the base restores
 * what they change.
 */
package com.yy.sdk.report;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.duowan.stubs.StubServers;
import com.yy.sdk.common.ReportLog;
import com.yy.sdk.report.entity.ExtraInfo;
import com.yy.sdk.report.entity.ReportProtoc;
import com.yy.sdk.report.entity.StrategyEnum;
import com.yy.sdk.report.handler.JSMethodHandler;
import com.yy.sdk.report.interf.FlushCallback;
import com.yy.sdk.report.utils.Debug;

import java.io.File;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** One test per job of the analytics library, against the local stats and tracker servers. */
public class AnalyticsJobsTest extends AnalyticsBase {

	@Test
	public void sessionsAndEventsUploaded() throws Exception {
		YYPasAnalyseAgent pas = pas();
		pas.onResume(app);
		pas.onEvent(app, "click", "点击");
		// The first upload succeeds, so the local store is never created.
		drain(pas);
		List<ReportProtoc.DataPackage> sent = uploads();
		assertEquals(1, sent.size());
		ReportProtoc.SessionMessage sm = sent.get(0).getSessionMessage(0);
		assertEquals("pas", sm.getSessionData().getDty());
		assertEquals("CH1", sm.getSessionData().getCha());
		assertEquals("PRO1", sm.getSessionData().getPro());
		assertEquals("RSO1", sm.getSessionData().getRso());
		assertEquals("click", sm.getEvent(0).getEid());
		assertFalse(db().exists());

		YYGasAnalyseAgent gas = agent(new YYGasAnalyseAgent(app), "G1");
		// With the stats endpoint failing, the last body posted is still decoded; the last session
		// and last event are the ones belonging to gas.
		s.fail("stats.example", "/data.do", 500);
		gas.onResume(app);
		gas.onEvent(app, "enter", "");
		drain(gas);
		ReportProtoc.DataPackage last = uploads().get(uploads().size() - 1);
		ReportProtoc.SessionMessage gsm = last.getSessionMessage(last.getSessionMessageCount() - 1);
		assertEquals("gas", gsm.getSessionData().getDty());
		assertEquals("G1", gsm.getSessionData().getGam());
		assertEquals("enter", gsm.getEvent(gsm.getEventCount() - 1).getEid());
		// The failed upload leaves its data in the local store.
		assertTrue(db().exists());
	}

	@Test
	public void eventApi() throws Exception {
		YYPasAnalyseAgent a = pas();
		a.onError("net", "超时", "timed out");
		a.onPageStart("Shop");
		// The 50 ms pause makes the page's "dur" value at least 50.
		Thread.sleep(50);
		a.onPageEnd("Shop");
		a.onEventValue(app, "buy", "购买", 6, new ExtraInfo("content", "a b&c"), new ExtraInfo("contentId", "42"),
				new ExtraInfo("k", "v"));
		drain(a);
		ReportProtoc.Event buy = events("buy").get(0);
		assertEquals("6", buy.getNum());
		// Content is URL-encoded in the event, so it is decoded before comparison.
		assertEquals("a b&c", URLDecoder.decode(buy.getContent(), "UTF-8"));
		assertEquals("42", buy.getContentid());
		assertEquals("k", buy.getExt(0).getKey());
		ReportProtoc.Event page = events("pageview/Shop").get(0);
		assertEquals("dur", page.getExt(0).getKey());
		assertTrue(Long.parseLong(page.getExt(0).getValue()) >= 50);
		ReportProtoc.Event error = events("error/net").get(0);
		assertEquals("错误/超时", error.getEidDesc());
		assertEquals("timed out", URLDecoder.decode(error.getContent(), "UTF-8"));
	}

	@Test
	public void sessionRules() throws Exception {
		YYPasAnalyseAgent a = pas();
		// With these values, 600 ms of running must give at least two heartbeats.
		a.setHeatbeatInterval(150);
		a.setSessionTimeOut(300);
		a.onResume(app);
		Thread.sleep(600);
		drain(a);
		assertTrue(events("heartbeat").size() >= 2);
		String first = a.session.getSessionId();
		a.setPassport("p1");
		drain(a);
		// A second passport change must start a new session.
		a.setPassport("p2");
		drain(a);
		String second = a.session.getSessionId();
		assertNotEquals(first, second);
		a.onPause(app);
		// A pause followed by 700 ms, past the 300 set as timeout, must start a new session on the
		// next drain.
		Thread.sleep(700);
		drain(a);
		assertNotEquals(second, a.session.getSessionId());
	}

	@Test
	public void crashCapture() throws Exception {
		final Throwable[] passedOn = new Throwable[1];
		// The handler is set before the agent is built; receiving the crash here shows the agent
		// passes crashes on to the handler it found.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
		YYPasAnalyseAgent a = pas();
		drain(a);
		Thread t = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		t.start();
		t.join();
		assertEquals("boom", passedOn[0].getMessage());
		assertTrue(db().exists());
		// The crash is stored without an upload, and flush is what sends it.
		assertTrue(uploads().isEmpty());
		a.flush(null);
		drain(a);
		ReportProtoc.Event crash = events("error/crash/").get(0);
		assertTrue(URLDecoder.decode(crash.getContent(), "UTF-8").contains("IllegalStateException: boom"));
	}

	@Test
	public void webViewBridge() throws Exception {
		YYPasAnalyseAgent a = pas();
		WebView wv = new WebView(app);
		a.setWebView(app, wv);
		JSMethodHandler js = (JSMethodHandler) shadowOf(wv).getJavascriptInterface("duowanreport");
		js.onError("js", "TypeError", "at line 1");
		js.onEvent("share", "分享", "{\"contentId\":\"7\",\"k\":3}");
		// "undefined" comes in as content, as the page's JS would pass it; only the value 6 is
		// checked.
		js.onEventValue("pay", "支付", "undefined", 6);
		drain(a);
		ReportProtoc.Event share = events("share").get(0);
		assertEquals("7", share.getContentid());
		assertEquals("3", share.getExt(0).getValue());
		assertEquals("6", events("pay").get(0).getNum());
		// The error content stays in form encoding, with spaces as '+'.
		assertEquals("at+line+1", events("error/js").get(0).getContent());
	}

	@Test
	public void installedAppsAndTracker() throws Exception {
		// A fake user-installed package, so the installed-apps report has an entry to send.
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.user";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		pi.applicationInfo.nonLocalizedLabel = "UserApp";
		shadowOf(app.getPackageManager()).installPackage(pi);
		YYPasAnalyseAgent a = pas();
		a.setAppsReportEnable(true);
		a.onResume(app);
		a.onPause(app);
		// Across two resumes the app list is uploaded once, and the tracker is polled for up to 5
		// s since it answers on its own thread.
		a.onResume(app);
		a.flush(null);
		drain(a);
		ReportProtoc.Event e = events("installed_apps/user/com.example.user").get(0);
		assertEquals("已安装应用/用户安装/UserApp", e.getEidDesc());
		List<StubServers.Received> tracked = s.received("api.tracker.example", "/sdk/install.do");
		for (int i = 0; i < 50 && tracked.isEmpty(); i++) {
			Thread.sleep(100);
			tracked = s.received("api.tracker.example", "/sdk/install.do");
		}
		assertEquals(1, tracked.size());
		assertEquals("860000000000001", tracked.get(0).params.get("imei"));
		assertEquals("a1b2c3d4", tracked.get(0).params.get("androidid"));
		assertEquals(1, events("installed_apps/user/com.example.user").size());
	}

	@Test
	public void flushReportsThenCallsBack() throws Exception {
		YYPasAnalyseAgent a = pas();
		a.setDefaultStrategy(StrategyEnum.STRATEGY_OF_STARTUP);
		a.onEvent(app, "click", "");
		final int[] sentAtEnd = {-1};
		final CountDownLatch end = new CountDownLatch(1);
		a.flush(new FlushCallback() {
			@Override
			public void onFlushEnd() {
				// The count taken inside the callback shows that the upload finished before
				// onFlushEnd was called.
				sentAtEnd[0] = s.received("stats.example", "/data.do").size();
				end.countDown();
			}
		});
		assertTrue(end.await(10, TimeUnit.SECONDS));
		assertEquals(1, sentAtEnd[0]);
		assertEquals(1, events("click").size());
	}

	@Test
	public void debugModeToasts() throws Exception {
		File cfg = new File("/sdcard/config.txt");
		// madeDir records whether this test created the folder, so cleanup removes only what the
		// test made.
		boolean madeDir = cfg.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(cfg)) {
			w.write("true\n");
		}
		try {
			YYPasAnalyseAgent a = track(new YYPasAnalyseAgent(app));
			a.setChannel("CH1");
			a.setExternalSource("RSO1");
			a.onEvent(app, "click", "");
			drain(a);
			assertTrue(Debug.debugMode);
			assertTrue(ReportLog.DEBUG);
			// The toast is posted to the main looper, so it is run before the text is read; the
			// agent was given no product.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Product cannot be null", ShadowToast.getTextOfLatestToast());
		} finally {
			cfg.delete();
			if (madeDir) cfg.getParentFile().delete();
		}
	}
}
