/*
 * Reports an SDK crash using the time handed in by the caller, and Base64-encodes a non-empty
 * message while setting the encrypt flag to 1.
 */
package com.duowan.supersdk.excpreport.module;

import android.text.TextUtils;
import android.util.Base64;

import com.duowan.supersdk.excpreport.ExceptionReport;

/**
 *
 * SDK 崩溃异常上报模块
 */
public class SdkCrashExcepModule extends Module {

    @Override
    public int getExpCode() {
        return ExceptionReport.ExceptionType.Excep_SdkCrash.getCode();
    }

    @Override
    public String getExpName() {
        return ExceptionReport.ExceptionType.Excep_SdkCrash.getTypeName();
    }


    @Override
    public void reportProc(String msg, String... extrainfo){
        if(null != bean) {
            bean.setCode(getExpCode());
            bean.setName(getExpName());
            // 异常发生时间
            if(extrainfo != null && extrainfo.length > 0){
                // Only extrainfo[0] is read, as the crash time; with no extra values actTime keeps
                // the cloned bean's value.
                bean.setActTime(extrainfo[0]);
            }

            if (!TextUtils.isEmpty(msg)) {
                bean.setEncrypt(1);
                bean.setMsg(Base64.encodeToString(msg.getBytes(), Base64.DEFAULT));
            }

            uploadException();
        }
    }
}
