/*
 * Log calls go to LogUtil's debug.
 */
package com.duowan.supersdk.util;

/**
 * The older stack's name for LogUtil; log() writes at debug level.
 */
public class DebugLogger extends LogUtil {

    private static DebugLogger instance;

    /**
     * The lazily created instance is not needed for log, which is static.
     */
    public static synchronized DebugLogger getInstance() {
        if (instance == null) {
            instance = new DebugLogger();
        }
        return instance;
    }

    public static void log(Object obj, String msg) {
        debug(obj, msg);
    }
}
