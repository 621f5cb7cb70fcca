package com.yy.sdk.report;

import static org.junit.Assert.*;

import com.yy.sdk.report.engine.Task;
import com.yy.sdk.report.engine.TaskEngine;
import com.yy.sdk.report.entity.ReportProtoc;
import com.yy.sdk.report.entity.StrategyEnum;
import com.yy.sdk.report.handler.ReportHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The rules the analytics jobs rest on. */
public class AnalyticsRulesTest extends AnalyticsBase {

	@Test
	public void startupAndSchedualStrategiesSendWhenTheCodeSays() throws Exception {
		YYPasAnalyseAgent a = pas();
		a.setDefaultStrategy(StrategyEnum.STRATEGY_OF_STARTUP);
		a.onEvent(app, "before", "");
		drain(a);
		assertTrue(uploads().isEmpty());
		a.onResume(app);
		drain(a);
		assertEquals(1, events("before").size());
		a.onEvent(app, "after", "");
		drain(a);
		assertEquals(1, uploads().size());

		YYPasAnalyseAgent b = pas();
		b.setReportInterval(300);
		b.setDefaultStrategy(StrategyEnum.STRATEGY_OF_SCHEDUAL);
		b.onResume(app);
		b.onEvent(app, "scheduled", "");
		drain(b);
		assertEquals(1, uploads().size());
		Thread.sleep(600);
		assertEquals(1, events("after").size());
		assertEquals(1, events("scheduled").size());
	}

	@Test
	public void changedIdentityStartsNewSession() throws Exception {
		YYPasAnalyseAgent a = pas();
		String id = sessionId(a);
		a.setUdbId("u1");
		a.setYYUid("y1");
		assertEquals(id, sessionId(a));
		a.setUdbId("u1");
		assertEquals(id, sessionId(a));
		a.setUdbId("u2");
		assertNotEquals(id, id = sessionId(a));
		a.setYYUid("y2");
		assertNotEquals(id, id = sessionId(a));
		a.setProduct("PRO2");
		assertNotEquals(id, sessionId(a));

		YYGasAnalyseAgent g = agent(new YYGasAnalyseAgent(app), "G1");
		g.setGameServiceZone("z1");
		id = sessionId(g);
		g.setGameServiceZone("z2");
		assertNotEquals(id, id = sessionId(g));
		g.setGameCode("G2");
		assertNotEquals(id, sessionId(g));
	}

	@Test
	public void heartbeatAndSchedualReportRestartAfterSessionTimeOut() throws Exception {
		YYPasAnalyseAgent a = pas();
		a.setHeatbeatInterval(100);
		a.setReportInterval(100);
		a.setSessionTimeOut(150);
		a.setDefaultStrategy(StrategyEnum.STRATEGY_OF_SCHEDUAL);
		a.onResume(app);
		String id = sessionId(a);
		a.onPause(app);
		for (int i = 0; i < 50 && id.equals(sessionId(a)); i++) Thread.sleep(100);
		int beats = events("heartbeat").size();
		assertTrue(beats > 0);
		Thread.sleep(300);
		assertEquals(beats, events("heartbeat").size());
		a.onResume(app);
		for (int i = 0; i < 50 && events("heartbeat").size() == beats; i++) Thread.sleep(100);
		assertTrue(events("heartbeat").size() > beats);
	}

	@Test
	public void throwingTaskKeepsTheWorker() throws Exception {
		YYGasAnalyseAgent g = track(new YYGasAnalyseAgent(app));
		g.setDefaultStrategy(StrategyEnum.STRATEGY_OF_IMMEDITALY);
		agent(g, "G1");
		g.onEvent(app, "later", "");
		drain(g);
		assertEquals(1, events("later").size());
	}

	@Test
	public void stopWhileTheWorkerTakesAPendingTask() throws Exception {
		TaskEngine engine = new TaskEngine();
		final CountDownLatch busy = new CountDownLatch(1), go = new CountDownLatch(1), taken = new CountDownLatch(1);
		engine.add(new Task("busy") {
			@Override
			public void execute() {
				busy.countDown();
				try {
					go.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		});
		assertTrue(busy.await(10, TimeUnit.SECONDS));
		engine.add(new Task("pending") {
			@Override
			public void execute() {
				taken.countDown();
			}

			@Override
			public void quit() {
				// the worker takes this task from the queue while stop() goes through it
				go.countDown();
				try {
					taken.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		});
		engine.stop();
		assertEquals(0, taken.getCount());
	}

	@Test
	public void fieldErrorGoesToFirstLiveAgent() throws Exception {
		YYPasAnalyseAgent a = pas();
		drain(a);
		ReportHandler.update(ReportProtoc.SessionData.getDefaultInstance());
		a.flush(null);
		drain(a);
		assertEquals("错误/上报字段异常", events("error/report error").get(0).getEidDesc());
	}

	@Test
	public void emptyDataFileIsWrittenAgain() throws Exception {
		// a data file left empty, as a write cut short leaves it
		assertTrue(db().createNewFile());
		YYPasAnalyseAgent a = pas();
		a.onEvent(app, "click", "");
		drain(a);
		assertEquals(1, events("click").size());
	}
}
