/*
 * A repeating daemon timer calls ReportHandler.doReport and skips ticks while paused or after a
 * session timeout. start and quit manage the timer under the object lock. The pause and timeout
 * flags are volatile because the timer thread reads them on every tick.
 */
package com.yy.sdk.report.schedual;

import android.content.Context;

import com.yy.sdk.report.handler.ReportHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Under STRATEGY_OF_SCHEDUAL, reports the stored data every reportFrequency ms on a background
 * thread while the app is resumed. It can be started again after quit().
 */
public class SchedualReportor {
	/** The report interval in ms, e.g. 2*1000 for development, 30*1000 for production. */
	public static int reportFrequency = 30 * 1000;

	private Context mContext;
	private Timer mTimer;
	private volatile boolean mPaused;
	private volatile boolean mSessionTimeOut;

	public SchedualReportor(Context context) {
		mContext = context;
	}

	/**
	 * Calling start while running does nothing. reportFrequency is read only here, so a change
	 * takes effect at the next start; with 30*1000 the first report comes 30 s after start.
	 */
	public synchronized void start() {
		if (mTimer != null) {
			return;
		}
		mSessionTimeOut = false;
		mTimer = new Timer("SchedualReportor", true);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!mPaused && !mSessionTimeOut) {
					// The report runs on the timer's own thread, never on the caller's.
					ReportHandler.doReport();
				}
			}
		}, reportFrequency, reportFrequency);
	}

	public synchronized void quit() {
		if (mTimer != null) {
			mTimer.cancel();
			// Nulling the field after cancel lets start create a new timer, since a cancelled
			// Timer rejects new tasks.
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
