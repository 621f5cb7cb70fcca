/*
 * A repeating daemon timer sends a heartbeat event through the agent and skips ticks while paused
 * or after a session timeout. start and quit own the timer under the object lock. onPause,
 * onResume and setSessionTimeOut only flip volatile flags that the timer thread reads on each
 * tick.
 */
package com.yy.sdk.report.schedual;

import android.content.Context;

import com.yy.sdk.common.ReportLog;
import com.yy.sdk.report.YYBaseAnalyseAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * While the app is resumed, sends a "heartbeat" event through the agent every
 * heartbeatFrequencey ms. It can be started again after quit().
 */
public class HeartBeatProducer {
	/** The heartbeat interval in ms. */
	public static int heartbeatFrequencey = 60 * 1000;

	private Context mContext;
	private YYBaseAnalyseAgent mAgent;
	private Timer mTimer;
	private volatile boolean mPaused;
	private volatile boolean mSessionTimeOut;

	public HeartBeatProducer(Context context, YYBaseAnalyseAgent agent) {
		mContext = context;
		mAgent = agent;
	}

	/**
	 * A second start while the timer runs does nothing. start also clears the timeout flag, so a
	 * new session beats again; the first beat comes one interval later, 60 s by default.
	 */
	public synchronized void start() {
		if (mTimer != null) {
			return;
		}
		mSessionTimeOut = false;
		// The daemon thread keeps a still-running timer from holding the JVM open.
		mTimer = new Timer("HeartBeatProducer", true);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Ticks keep firing while paused or timed out; they simply send nothing.
				if (!mPaused && !mSessionTimeOut) {
					ReportLog.d("heartbeat");
					mAgent.onEvent(mContext, "heartbeat", "");
				}
			}
		}, heartbeatFrequencey, heartbeatFrequencey);
	}

	public synchronized void quit() {
		if (mTimer != null) {
			// A cancelled Timer cannot take new tasks, so clearing the field makes the next start
			// build a fresh one.
			mTimer.cancel();
			mTimer = null;
		}
	}

	public void setSessionTimeOut(boolean timeOut) {
		mSessionTimeOut = timeOut;
	}

	public void onResume() {
		mPaused = false;
	}

	public void onPause() {
		mPaused = true;
	}
}
