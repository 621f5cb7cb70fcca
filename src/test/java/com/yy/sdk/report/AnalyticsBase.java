/*
 * Base for the analytics library tests. setUp fakes a phone-state device (imei and android id) and
 * clears the process-wide report manager and agent list. It also saves the default uncaught
 * handler and starts the stub servers. Tests register every agent through track or agent, so that
 * teardown can drain its task queue and quit its heartbeat and reporter threads. Teardown then
 * waits out any upload in progress and only afterwards stops the servers and restores timing
 * values, debug flags and the handler. drain queues a latch task behind the others, which is how
 * tests wait for queued work before reading uploads.
 */
package com.yy.sdk.report;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.duowan.stubs.StubServers;
import com.yy.sdk.YYAnalyseProxy;
import com.yy.sdk.common.ReportLog;
import com.yy.sdk.report.engine.Task;
import com.yy.sdk.report.entity.ReportProtoc;
import com.yy.sdk.report.handler.ReportHandler;
import com.yy.sdk.report.schedual.HeartBeatProducer;
import com.yy.sdk.report.schedual.SchedualReportor;
import com.yy.sdk.report.schedual.SchedualTimeOut;
import com.yy.sdk.report.utils.Debug;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A device of the library's time (phone state granted, imei and android id known) and the local servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class AnalyticsBase {
	protected Application app;
	protected StubServers s;
	private Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * The three static timings as they were at construction; tests may change them, and teardown
	 * writes them back.
	 */
	private final int[] intervals = {SchedualReportor.reportFrequency, HeartBeatProducer.heartbeatFrequencey,
			SchedualTimeOut.SESSION_TIME_OUT};
	private final List<YYBaseAnalyseAgent> agents = new ArrayList<YYBaseAnalyseAgent>();

	@Before
	public void setUpAnalytics() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		// The handler is built once per process; each test has a fresh app and files folder.
		Field f = ReportHandler.class.getDeclaredField("mReportManager");
		f.setAccessible(true);
		f.set(null, null);
		YYAnalyseProxy.getAgents().clear();
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		s = StubServers.start();
	}

	@After
	public void tearDownAnalytics() throws Exception {
		try {
			for (YYBaseAnalyseAgent a : agents) {
				drain(a);
				if (a.mHeartbeat != null) a.mHeartbeat.quit();
				a.mSchedualTimeOut.onResume();
			}
			if (YYBaseAnalyseAgent.mSchedualReportor != null) YYBaseAnalyseAgent.mSchedualReportor.quit();
			// Taking the ReportHandler.class lock blocks until any holder releases it, so no
			// upload is in progress when the servers stop.
			synchronized (ReportHandler.class) {
				// an upload in flight ends before the servers stop
			}
		} finally {
			s.stop();
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
			SchedualReportor.reportFrequency = intervals[0];
			HeartBeatProducer.heartbeatFrequencey = intervals[1];
			SchedualTimeOut.SESSION_TIME_OUT = intervals[2];
			Debug.debugMode = false;
			ReportLog.DEBUG = false;
		}
	}

	protected <T extends YYBaseAnalyseAgent> T track(T a) {
		agents.add(a);
		return a;
	}

	/** The agent with channel, product and source set (and the game code for gas). */
	protected <T extends YYBaseAnalyseAgent> T agent(T a, String gameCode) {
		track(a);
		// A non-null gameCode casts the agent to YYGasAnalyseAgent, so passing one with a pas
		// agent throws ClassCastException.
		if (gameCode != null) ((YYGasAnalyseAgent) a).setGameCode(gameCode);
		a.setChannel("CH1");
		a.setProduct("PRO1");
		a.setExternalSource("RSO1");
		return a;
	}

	protected YYPasAnalyseAgent pas() {
		return agent(new YYPasAnalyseAgent(app), null);
	}

	/** Waits until every task queued so far has run. */
	protected void drain(YYBaseAnalyseAgent a) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		a.mTaskEngine.add(new Task("drain") {
			@Override
			public void execute() {
				done.countDown();
			}
		});
		// A 10 s timeout turns a dead or stuck worker into a failed test instead of a hang.
		assertTrue("the task worker has stopped", done.await(10, TimeUnit.SECONDS));
	}

	protected String sessionId(YYBaseAnalyseAgent a) throws InterruptedException {
		drain(a);
		return a.session.getSessionId();
	}

	protected List<ReportProtoc.DataPackage> uploads() throws Exception {
		List<ReportProtoc.DataPackage> l = new ArrayList<ReportProtoc.DataPackage>();
		for (StubServers.Received r : s.received("stats.example", "/data.do")) {
			// Every body posted to the stats endpoint is parsed as a protobuf DataPackage,
			// including bodies the stub answered with an error.
			l.add(ReportProtoc.DataPackage.parseFrom(r.body));
		}
		return l;
	}

	/** Every event uploaded, by event id. */
	protected List<ReportProtoc.Event> events(String eid) throws Exception {
		List<ReportProtoc.Event> l = new ArrayList<ReportProtoc.Event>();
		for (ReportProtoc.DataPackage dp : uploads()) {
			for (ReportProtoc.SessionMessage sm : dp.getSessionMessageList()) {
				for (ReportProtoc.Event e : sm.getEventList()) {
					// Prefix match: "error/crash/" catches every crash id, but "buy" would also
					// catch any id that begins with it.
					if (e.getEid().startsWith(eid)) l.add(e);
				}
			}
		}
		return l;
	}

	protected File db() {
		// Tests treat the existence of this file as the sign that reports were stored locally
		// instead of only sent.
		return new File(app.getFilesDir(), "report_pas.db");
	}
}
