/*
 * Sends crash logs saved on an earlier run. It reads each file whose name starts with crash from
 * the yycrash folder under the app files directory, which YYGameCrashExceptionHandler writes. It
 * then picks the SDK or game crash type from the text and passes type code, text and time to
 * ExceptionReport.normalExpReport.
 */
package com.duowan.supersdk.excpreport.module;

import android.content.Context;
import android.text.TextUtils;

import com.duowan.supersdk.excpreport.ExceptionReport;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;

/**
 * 崩溃日志采集
 */
public class ExcepCrash {

    /**
     * 上报
     * @param context
     */
    public static void crashReport(Context context){
        File crashFilePath = new File(context.getFilesDir(), "yycrash");
        if(crashFilePath.exists()){
            // The filter keeps only names with the crash prefix, so other files in the folder are
            // neither read nor deleted.
            File[] fileList = crashFilePath.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if(pathname.getName().startsWith("crash")){
                        return true;
                    }
                    return false;
                }
            });
            if(fileList!=null && fileList.length>0){
                for(File crashFile : fileList){
                    byte[] buff = new byte[(int) crashFile.length()];

                    try (FileInputStream inStream = new FileInputStream(crashFile)) {
                        inStream.read(buff);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An unreadable file is kept for a later launch, not reported as zero bytes.
                        continue;
                    }
                    try {
                        String crashInfo = new String(buff,"utf-8");
                        if(!TextUtils.isEmpty(crashInfo)){
                            String crashTime = null;
                            try {
                                // Drops the five-letter crash prefix, leaving the millisecond time
                                // the handler appended; for crash123 this gives 123.
                                crashTime = crashFile.getName().substring(5);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A stack naming either package path counts as an SDK crash; any other
                            // text is reported as a game crash.
                            if(crashInfo.contains("com.yy.yyplaysdk") ||crashInfo.contains("com.duowan.supersdk")){
                                // 堆栈中包含SDK包名，按SDK崩溃上报
                                ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_SdkCrash.getCode(),crashInfo,crashTime);
                            }else{
                                ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_GameCrash.getCode(),crashInfo,crashTime);
                            }
                        }

                        // The file is deleted once handled, also when its text was empty, so it is
                        // not sent again; an exception before this line keeps it for a later call.
                        crashFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }


        }
    }
}
