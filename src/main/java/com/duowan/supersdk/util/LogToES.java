/*
 * Persists LogUtil module buffers to external storage. LOG_PATH is fixed when this class loads,
 * from TModule's company and app names. writeThreadLogToFileReal drains one module's buffer under
 * its lock, appends the text to the named file, and records that file on the module.
 */
package com.duowan.supersdk.util;

import android.os.Environment;

import com.duowan.supersdk.app.TModule;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Writes LogUtil's buffers to files on external storage.
 */
public class LogToES {

    /**
     * For example "/sdcard/examplecorp/supersdk/logs".
     */
    public static String LOG_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator
            + TModule.gCompanyName + File.separator + TModule.gAppName + File.separator + "logs";
    /**
     * Millisecond timestamps with a fixed US locale, so the digits stay ASCII on any device.
     */
    public static DateFormat LOG_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * Appends the module's buffer to dir/fileName and empties the buffer.
     */
    public static void writeThreadLogToFileReal(String dir, String fileName, LogUtil.JLogModule module)
            throws IOException {
        File logDir = new File(dir);
        // A failed mkdirs throws before the buffer is touched, so its lines remain for the next
        // attempt.
        if (!logDir.exists() && !logDir.mkdirs()) {
            throw new IOException("can not create " + dir);
        }
        String text;
        // Copy-and-clear happens under the module's lock as one step, and the slower file write
        // runs after it is released.
        synchronized (module) {
            text = module.buffer.toString();
            module.buffer.setLength(0);
        }
        module.logFile = new File(logDir, fileName);
        // true appends to an existing file; close runs in finally even if write throws.
        FileWriter writer = new FileWriter(module.logFile, true);
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }
}
