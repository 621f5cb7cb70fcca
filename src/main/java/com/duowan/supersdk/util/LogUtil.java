/*
 * Logs tagged messages to Android logcat and copies them, timestamped, into one shared in-memory
 * buffer. A background HandlerThread flushes that buffer to a file through LogToES on a repeating
 * timer. Each level method first checks the shared Log_Level threshold, which is VERBOSE when
 * TModule reports debug and WARN otherwise; observers refresh it when the debug setting changes.
 * The caller's stack frame is appended to every message. Copies into the buffer are made only when
 * external storage exists.
 */
package com.duowan.supersdk.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.DateUtils;

import com.duowan.supersdk.app.MessageConst;
import com.duowan.supersdk.app.MessageManager;
import com.duowan.supersdk.app.TModule;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class LogUtil {
    private static final String TAG = "SuperSDK";
    /**
     * A message passes only when its level is at least this value; lower Android level constants
     * are more verbose.
     */
    private static int Log_Level = android.util.Log.WARN;
    private static String[] sLogLevelTags;
    private static HandlerThread mWriteFileThread;
    private static Handler sWriteFileHandler;
    private static Runnable sWriteFileRunnable;
    private static long writeFileInterval = 30000;
    private static int sLogBufferSize = 8 * 1024;
    private static JLogModule mDefault;
    private static Observer observer = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            Log_Level = TModule.getIsDebug() ? android.util.Log.VERBOSE : android.util.Log.WARN;
        }
    };

    static {
        // Indexed directly by android.util.Log level constants, which run from VERBOSE = 2 to
        // ASSERT = 7, so entries 0 and 1 are placeholders.
        sLogLevelTags = new String[]{"", "", "VERBOSE", "DEBUG", "INFO", "WARN", "ERROR", "ASSERT"};


        mWriteFileThread = new HandlerThread("write-log-file");
        // Runs while Log_Level still holds its WARN initializer, before the debug flag is read
        // below. At WARN this gives 30 000 ms and an 8 KB cap; a level below INFO would give 10
        // 000 ms and 16 KB.
        writeFileInterval = Log_Level >= android.util.Log.INFO ? DateUtils.MINUTE_IN_MILLIS / 2
                : DateUtils.MINUTE_IN_MILLIS / 6;
        sLogBufferSize = Log_Level >= android.util.Log.INFO ? 8 * 1024 : 16 * 1024;
        mWriteFileThread.start();
        sWriteFileHandler = new Handler(mWriteFileThread.getLooper());
        // Re-posts itself after each flush, so flushes repeat on the writer thread every
        // writeFileInterval indefinitely.
        sWriteFileRunnable = new Runnable() {
            @Override
            public void run() {
                writeAllBufferToFile();
                sWriteFileHandler.postDelayed(sWriteFileRunnable, writeFileInterval);
            }
        };
        sWriteFileHandler.postDelayed(sWriteFileRunnable, writeFileInterval);
        // The empty name makes init choose the file name logs.txt.
        mDefault = JLogModule.makeOne("", sLogBufferSize * 32);
        Log_Level = TModule.getIsDebug() ? android.util.Log.VERBOSE : android.util.Log.WARN;
    }

    /**
     * Each call builds and registers a new observer for the debug-change message, which resets
     * Log_Level from TModule.
     */
    public static void registerObserver() {
        MessageManager.getInstance().addOberver(MessageConst.MESSAGE_DEBUG_CHANGE, new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                Log_Level = TModule.getIsDebug() ? android.util.Log.VERBOSE : android.util.Log.WARN;
                debug(this, "监听的不是是否变化");
            }
        });
    }

    /**
     * Called from the timer on the writer thread; it skips the file write while the buffer is
     * empty.
     */
    public static void writeAllBufferToFile() {
        if (mDefault.buffer.toString().length() > 0) {
            try {
                LogToES.writeThreadLogToFileReal(LogToES.LOG_PATH, mDefault.logFileName, mDefault);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every level method tests the threshold before building the text, so a filtered call never
     * pays for the stack walk in getCaller.
     */
    public static void verbose(Object obj, String msg) {
        if (Log_Level <= android.util.Log.VERBOSE)
            log(obj, android.util.Log.VERBOSE, msgForTextLog(obj, getCaller(), msg));
    }

    public static void debug(Object obj, String msg) {
        if (Log_Level <= android.util.Log.DEBUG)
            log(obj, android.util.Log.DEBUG, msgForTextLog(obj, getCaller(), msg));
    }

    public static void info(Object obj, String msg) {
        if (Log_Level <= android.util.Log.INFO)
            log(obj, android.util.Log.INFO, msgForTextLog(obj, getCaller(), msg));
    }

    public static void warn(Object obj, String msg) {
        if (Log_Level <= android.util.Log.WARN)
            log(obj, android.util.Log.WARN, msgForTextLog(obj, getCaller(), msg));
    }

    public static void error(Object obj, String msg) {
        if (Log_Level <= android.util.Log.ERROR)
            log(obj, android.util.Log.ERROR, msgForTextLog(obj, getCaller(), msg));
    }

    /**
     * Unlike log, this hands the throwable to Log.e so logcat shows its trace. For the file copy,
     * it writes the header line and the full stack trace together as one buffered entry.
     */
    public static void error(Object obj, Throwable t) {
        if (Log_Level <= android.util.Log.ERROR) {
            String logText = msgForException(obj, getCaller());
            android.util.Log.e(TAG, logText, t);
            if (JUtils.externalStorageExist()) {
                StringWriter sw = new StringWriter();
                sw.write(logText);
                sw.write("\n");
                t.printStackTrace(new PrintWriter(sw));
                writeLog(mDefault, sw.toString());
            }
        }
    }

    private static void log(Object obj, int logLevel, String logText) {
        android.util.Log.println(logLevel, TAG, logText);
        if (JUtils.externalStorageExist()) {
            // For example, level 5 maps to the tag WARN, giving "[WARN] msg at caller".
            String msg = String.format("[%s] %s", sLogLevelTags[logLevel], logText);
            writeLog(mDefault, msg);
        }
    }

    private static void writeLog(JLogModule info, String msg) {
        info.log(msg);
    }

    /**
     * A String obj is used as the label unchanged; any other obj contributes its class's simple
     * name, so passing a Class object gives "Class". obj must not be null.
     */
    private static String msgForException(Object obj, String caller) {
        StringBuilder sb = new StringBuilder();
        if (obj instanceof String)
            sb.append(obj);
        else
            sb.append(obj.getClass().getSimpleName());
        sb.append(" Exception occurs at ").append(caller);
        return sb.toString();
    }

    private static String msgForTextLog(Object obj, String caller, String msg) {
        return msg + " at " + caller;
    }

    private static int getCallerLineNumber() {
        return Thread.currentThread().getStackTrace()[4].getLineNumber();
    }

    private static String getCallerFilename() {
        return Thread.currentThread().getStackTrace()[4].getFileName();
    }

    private static String getCallerMethodName() {
        return Thread.currentThread().getStackTrace()[4].getMethodName();
    }

    /**
     * Index 4 relies on a fixed call depth. getCaller must be called directly from a public level
     * method, or a different frame is reported.
     */
    private static String getCaller() {
        return Thread.currentThread().getStackTrace()[4].toString();
    }

    /**
     * One log buffer together with the file name it is flushed to.
     */
    public static class JLogModule {
        public StringBuffer buffer = null;
        public String logFileName;
        public File logFile;
        public String name;
        public String logTag;

        public static JLogModule makeOne(String name, int buffersize) {
            return makeOne(name, name, buffersize);
        }

        public static JLogModule makeOne(String name, String tag, int buffersize) {
            JLogModule module = new JLogModule();
            module.init(buffersize, name, tag);
            return module;
        }

        /**
         * A non-empty name gives logs-<name>.txt, so the name "pay" gives logs-pay.txt. The buffer
         * starts with a startup banner holding the tag and the current date-time.
         */
        protected void init(int bufferSize, String xname, String xlogtag) {
            buffer = new StringBuffer();
            name = xname;
            logTag = xlogtag;
            if (name.length() > 0) {
                logFileName = String.format("logs-%s.txt", name);
            } else {
                logFileName = "logs.txt";
            }
            String date = DateFormat.getDateTimeInstance().format(new Date());
            StringBuilder startSb = new StringBuilder("\n");
            startSb.append("[--------------------------------StartUp--------------------------------]\n")
                    .append(String.format("[----------------%s (%s)----------------]\n", logTag, date))
                    .append("[-----------------------------------------------------------------------]\n");
            buffer.append(startSb.toString());
            startSb.setLength(0);
        }

        /**
         * The timestamped line is built outside the lock; only the size check and the append are
         * synchronized on this module. Once the buffer has reached sLogBufferSize, all of its
         * earlier text is discarded rather than written before the new line goes in.
         */
        protected void log(String msg) {
            String newlog = JUtils.combineStr(LogToES.LOG_FORMAT.format(new Date()), ' ', msg, '\n');
            synchronized (this) {
                if (buffer.length() >= sLogBufferSize) {
                    buffer.setLength(0);
                }
                buffer.append(newlog);
            }
        }
    }


}
