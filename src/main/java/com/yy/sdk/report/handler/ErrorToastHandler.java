/*
 * Main-thread handler that shows a long toast naming a value that cannot be null, for each of six
 * message codes, and only while ReportLog.DEBUG is true. toast stores the context and posts the
 * code, so the toast is shown on the UI thread whichever thread calls it.
 */
package com.yy.sdk.report.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.yy.sdk.common.ReportLog;

/**
 * When <code>{@link ReportLog#DEBUG}</code> equal to <strong>true</strong>,
 * this handler will be working. It pops up a message telling the developer
 * which value cannot be null.
 * 
 * 
 * 
 */
public class ErrorToastHandler extends Handler {
	public static final int PRODUCT = 1;
	public static final int EVENTID = 2;
	public static final int SESSIONID = 3;
	public static final int DATATYPE = 4;
	public static final int CHANNEL = 5;
	public static final int REFERRENCE = 6;
	private Context mContext;

	public ErrorToastHandler() {
		// Bound to the main looper, so Toast.makeText runs on the UI thread.
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// DEBUG is read when the message is handled, not when it is sent.
		if (!ReportLog.DEBUG) {
			return;
		}
		// A code outside the six constants shows nothing.
		switch (msg.what) {
		case PRODUCT:
			Toast.makeText(mContext, "Product cannot be null",
					Toast.LENGTH_LONG).show();
			break;
		case EVENTID:
			Toast.makeText(mContext, "EventId cannot be null",
					Toast.LENGTH_LONG).show();
			break;
		case SESSIONID:
			Toast.makeText(mContext, "SessionId cannot be null",
					Toast.LENGTH_LONG).show();
			break;
		case DATATYPE:
			Toast.makeText(mContext, "DataType cannot be null",
					Toast.LENGTH_LONG).show();
			break;
		case CHANNEL:
			Toast.makeText(mContext, "Channel cannot be null",
					Toast.LENGTH_LONG).show();
			break;
		case REFERRENCE:
			// The REFERRENCE code shows a message about "ExternalResource".
			Toast.makeText(mContext, "ExternalResource cannot be null",
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	public void toast(Context context, int what) {
		// mContext is shared, so a second call made before the first message is handled also
		// changes the context used for the first toast.
		mContext = context;
		sendEmptyMessage(what);
	}
}
