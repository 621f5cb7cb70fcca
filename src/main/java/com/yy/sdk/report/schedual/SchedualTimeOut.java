/*
 * A countdown that each pause restarts and each resume cancels; subclasses supply what happens
 * when it runs out.
 */
package com.yy.sdk.report.schedual;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * onPause starts the session countdown and onResume cancels it. When the countdown ends,
 * onTimeOut runs on the timer's background thread.
 */
public abstract class SchedualTimeOut {
	/** The session time out in ms. */
	public static int SESSION_TIME_OUT = 30 * 1000;

	private Context mContext;
	private Timer mTimer;

	public SchedualTimeOut(Context context) {
		mContext = context;
	}

	public abstract void onTimeOut();

	public synchronized void onResume() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	public synchronized void onPause() {
		// Any countdown already running is cancelled first, so repeated pauses leave a single
		// timer measured from the latest pause.
		onResume();
		mTimer = new Timer("SchedualTimeOut", true);
		// SESSION_TIME_OUT is read at each pause, so onTimeOut fires 30 s after the last onPause
		// by default, unless onResume comes first.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				onTimeOut();
			}
		}, SESSION_TIME_OUT);
	}
}
