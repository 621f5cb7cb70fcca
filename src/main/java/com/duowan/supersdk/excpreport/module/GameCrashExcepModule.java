/*
 * Reports a game crash with the time passed in rather than the current time, and sends the message
 * Base64-encoded with the encrypt flag set to 1.
 */
package com.duowan.supersdk.excpreport.module;

import android.text.TextUtils;
import android.util.Base64;

import com.duowan.supersdk.excpreport.ExceptionReport;

/**
 *
 * 游戏崩溃异常上报模块
 */
public class GameCrashExcepModule extends Module {


    @Override
    public int getExpCode() {
        return ExceptionReport.ExceptionType.Excep_GameCrash.getCode();
    }

    @Override
    public String getExpName() {
        return ExceptionReport.ExceptionType.Excep_GameCrash.getTypeName();
    }


    @Override
    public void reportProc(String msg, String... extrainfo){
        if(null != bean) {
            bean.setCode(getExpCode());
            bean.setName(getExpName());
            // 异常发生时间
            if(extrainfo != null && extrainfo.length > 0){
                // Only the first extra value is used, as the crash time; without it actTime stays
                // as in the cloned bean.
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
