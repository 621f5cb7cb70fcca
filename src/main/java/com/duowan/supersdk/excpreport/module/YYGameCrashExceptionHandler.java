/*
 * Installs itself as the process-wide uncaught exception handler and writes each uncaught stack
 * trace to a file named crash plus the current millisecond time under yycrash in the app files
 * directory. It then passes the exception on to the handler installed before it.
 * ExcepCrash.crashReport later reads and deletes those files.
 */
package com.duowan.supersdk.excpreport.module;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 *
 * 游戏崩溃，直接获取到stack,然后存储到文件
 */
public class YYGameCrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Context context;

	Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
	
	public YYGameCrashExceptionHandler(Context context){
		// The application context is kept, so the handler does not hold a passed-in activity.
		this.context = context.getApplicationContext();
		// The previous handler must be read before setting this one, or the chain in
		// uncaughtException would call this handler again.
		mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this); 
	}

	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// The file is written before the previous handler, which may end the process at once.
		reportCrash(ex);

		if (mDefaultExceptionHandler != null) {  
			Log.i("CrashHandler", "throw Exception to error");  
			mDefaultExceptionHandler.uncaughtException(thread, ex);
        }
	}

    public void onCrash(Thread thread, final Throwable ex){
        // Writes the file on a new thread and returns at once, without passing the exception on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                reportCrash(ex);
            }
        }).start();
    }

	public void reportCrash(Throwable ex){
		String stackTrace = null;
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		stackTrace = sw.toString();

        FileOutputStream fout = null;
		try {
            if(context == null){
                return;
            }

			File crashdir = new File(context.getFilesDir(),"yycrash");
			if(!crashdir.exists()){
				crashdir.mkdirs();
			}
			// 游戏崩溃日志收集
			File crashLogFile = new File(crashdir, "crash"+System.currentTimeMillis());
			fout = new FileOutputStream(crashLogFile);
			fout.write(stackTrace.getBytes());
			fout.close();
			// Clearing the stream after closing keeps the finally block from closing it a second
			// time.
			fout = null;
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fout != null){
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
