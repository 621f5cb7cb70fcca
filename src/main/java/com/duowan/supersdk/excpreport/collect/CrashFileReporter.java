/*
 * Uploads crash logs left in the app's files/yycrash directory. Each file whose name starts with
 * "crash" is read whole, decoded as UTF-8, and reported through ExceptionReport. Text that
 * mentions either SDK package counts as an SDK crash, and anything else counts as a game crash.
 * The part of the file name after "crash" goes along as extra info. Call this only after
 * ExceptionReport.initEnv: a file that was read is deleted even if the report is dropped.
 */
package com.duowan.supersdk.excpreport.collect;

import android.content.Context;
import android.text.TextUtils;

import com.duowan.supersdk.excpreport.ExceptionReport;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;

public class CrashFileReporter {
    public static void reportCrashFiles(final Context context) {
        File dir = new File(context.getFilesDir(), "yycrash");
        if (!dir.exists()) {
            return;
        }
        File[] crashFiles = dir.listFiles(new FileFilter() {
            public boolean accept(File file) {
                    if(file.getName().startsWith("crash")){
                        return true;
                    }else{
                        return false;
                    }
            }
        });

        // listFiles returns null when the directory cannot be listed, and the method then does
        // nothing.
        if (crashFiles == null || crashFiles.length <= 0) {
            return;
        }

        for (File file : crashFiles) {
            // 获取日志文件的内容
            final byte[] buffer = new byte[(int) file.length()];
            try (FileInputStream in = new FileInputStream(file)) {
                in.read(buffer);
            } catch (Exception e) {
                e.printStackTrace();
                // An unreadable file is kept for a later launch, not reported as zero bytes.
                continue;
            }

            try {
                String crashinfo = new String(buffer, "utf-8");
                if (!TextUtils.isEmpty(crashinfo)) {
                    // 从文件名中获取子id
                    String crashTime = null;
                    try {
                        // For the name "crash123" this yields "123", while a file named just
                        // "crash" yields an empty string.
                        crashTime = file.getName().substring(5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Matching is plain substring search over the whole log, so any mention of
                    // either package marks the crash as the SDK's.
                    if (crashinfo.contains("com.yy.yyplaysdk") || crashinfo.contains("com.duowan.supersdk")) {
                        ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_SdkCrash.getCode(), crashinfo, crashTime);
                    } else {
                        ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_GameCrash.getCode(), crashinfo, crashTime);
                    }
                }

                // Deletes every file that was read, including one with empty text, so it is not
                // reported again on the next launch. If anything above throws first, the file is
                // kept.
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
