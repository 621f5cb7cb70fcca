/*
 * Turns an uncaught exception into an "error/crash" event. It adds the session's machine and
 * version to the front of the trace and builds an id from a hash of a trimmed trace. It sends the
 * event through ReportHandler unless debug mode is on, then always hands the crash to the handler
 * saved by fillDefaultHandler. That method should run before this object becomes the default
 * handler; afterwards it would read back this handler itself.
 */
package com.yy.sdk.report.handler;

import android.content.Context;

import com.yy.sdk.report.YYBaseAnalyseAgent;
import com.yy.sdk.report.entity.ExtraInfo;
import com.yy.sdk.report.utils.Debug;
import com.yy.sdk.report.utils.Md5;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * It catch the app crash and report to server.
 * 
 * 
 */
public class CrashCatchHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;

	private YYBaseAnalyseAgent mAgent;
	private String mErrorId = "error/crash";
	
	private long mBeginTime;

	private Context mContext;

	private static String mEmptyStack = "empty-stack";

	public CrashCatchHandler(Context context, YYBaseAnalyseAgent agent) {
		mContext = context;
		mAgent = agent;
		// The event duration is the time from building this handler to the crash.
		mBeginTime = System.currentTimeMillis();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String prefix = "machine:" + mAgent.session.getMachine() + "\n" + "verName:" + mAgent.session.getIve() + ";\n";
		//返回错误信息
		String trace = getExceptionStack(ex);
		trace = prefix + trace;
		// The id is "error/crash/" followed by the Md5 result of the trimmed trace, so the same
		// crash gives the same id.
		String errorId = mErrorId+"/"+getErrorCode(trace);
		try {
			// In debug mode nothing is sent, but the crash is still passed on below.
			if (!Debug.debugMode) {
				ExtraInfo crashInfo = new ExtraInfo("content", trace);
				long eventDuration = System.currentTimeMillis() - mBeginTime;
				ReportHandler.update(
						mAgent.session,
						ReportHandler.buildEvent(mAgent.session,mContext, errorId, null,
								eventDuration, 0, crashInfo));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If there was no earlier default handler, the crash stops here.
		if (mDefaultExceptionHandler != null) {
			mDefaultExceptionHandler.uncaughtException(thread, ex);
		}
	}

	public static String getExceptionStack(Throwable ex) {
		if (ex == null) {
			return "uncaughtException(Thread thread, Throwable ex)'s param ex is null value.";
		}
		PrintWriter writer = null;
		try {
			StringWriter w = new StringWriter();

			writer = new PrintWriter(w);

			ex.printStackTrace(writer);

			Throwable cause = ex.getCause();

			// Each cause in the chain is printed after the main trace, after one extra newline.
			if (cause != null) {
				writer.append("\n");
			}

			while (cause != null) {
				cause.printStackTrace(writer);
				cause = cause.getCause();
			}

			return w.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e1) {
			e1.printStackTrace();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		// This line is reached only when writing the trace threw.
		return mEmptyStack;
	}

	/**
	 * Hashes the stack trace, keeping the whole lines of the app's own package
	 * and only the part before "(" of the other lines.
	 */
	private String getErrorCode(String stackString) {
		// Lines that contain the app's package stay whole, file and line number included. Other
		// lines are cut before "(". For example, "at android.os.Looper.loop(Looper.java:123)"
		// becomes "at android.os.Looper.loop", so framework line numbers do not change the id. The
		// machine and version lines have no "(", so they stay whole and also feed the hash.
		String packName = mContext.getPackageName();
		String[] stackPieces = stackString.split("\n");
		String trimmedStack = "";
		int strCount = stackPieces.length;
		for (int i = 0; i < strCount; i++) {
			if (stackPieces[i].contains(packName)) {
				trimmedStack = trimmedStack + stackPieces[i];
				trimmedStack = trimmedStack + "\n";
			} else {
				int p = stackPieces[i].indexOf("(");
				String line = "";
				if (p < 0) {
					line = stackPieces[i];
					trimmedStack = trimmedStack + line;
					trimmedStack = trimmedStack + "\n";
				} else {
					line = stackPieces[i].substring(0, p);
					trimmedStack = trimmedStack + line;
					trimmedStack = trimmedStack + "\n";
				}
			}
		}
		return Md5.encode(trimmedStack);
	}

	public void fillDefaultHandler() {
		mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

	}

}
