/*
 * Turns platform callback codes and messages into result objects and passes each one to a single
 * registered listener. setResultListener must be called first. Until then the init, pay and login
 * callbacks neither report nor notify, and the other callbacks go through notifyResult, which
 * drops the result. Init callbacks drive a three-step state that isInit reads. The login, logout
 * and exit callbacks send report events, and login and logout also start or stop the heartbeat
 * through ProxySdk.
 */
package com.duowan.supersdk.core;

import android.text.TextUtils;
import android.util.Log;

import com.duowan.supersdk.excpreport.report.ReportBean;
import com.duowan.supersdk.report.Report;
import com.duowan.supersdk.result.DwResult;
import com.duowan.supersdk.result.IResultListener;
import com.duowan.supersdk.result.SdkAdultResult;
import com.duowan.supersdk.result.SdkLoginResult;
import com.duowan.supersdk.result.SdkPayResult;
import com.duowan.supersdk.util.SdkConst;

public class SuperSdkListenerMgr {

    private IResultListener mResultListener;

    /**
     * Starts as UNINIT. setResultListener moves it to INIT_ING, and callBackInitListener moves it
     * to INITED on success or back to UNINIT on failure.
     */
    private INIT_STATE mInitState = INIT_STATE.UNINIT;

    enum INIT_STATE {
        UNINIT,
        INIT_ING,
        INITED
    }

    enum InitStatus{
        UNINIT,
        INIT_ING,
        INITED
    }

    /**
     * 设置通用回调, 此函数调用后等于调用init函数flag为INIT_ING
     *
     * @param resultListener
     */
    public void setResultListener(IResultListener resultListener) {
        // Registering replaces any earlier listener and marks init as in progress even if init
        // already succeeded, so isInit returns false until the next init callback.
        mResultListener = resultListener;
        mInitState = INIT_STATE.INIT_ING;
    }


    /**
     * Does nothing when no listener is set, so the state is left unchanged. On a failure code the
     * result carries the code and message, and the state drops back to UNINIT.
     */
    public void callBackInitListener(int code, String msg) {
        if(mResultListener != null) {
            DwResult result = new DwResult(0);
            if(code == SdkConst.SUCCESS_CODE) {
                Report.report(Report.REPORT_EVENT_INIT);

                mInitState = INIT_STATE.INITED;
            } else {
                Report.report(Report.REPORT_EVENT_INITFAIL, msg);

                mInitState = INIT_STATE.UNINIT;
                result.success = false;
                result.code = code;
                result.reason = msg;
            }
            Log.i("SDK_MONITOR","initBack" + code + " " + msg);
            notifyResult(result);
        }
    }

    /**
     * On success the message is taken as the order id rather than a reason. Any other code marks
     * the result failed and stores the code and message.
     */
    public void callBackPayListener(int code, String msg) {
        SdkPayResult result = new SdkPayResult();
        if(mResultListener != null) {
            if(code == SdkConst.SUCCESS_CODE) {
                result.success = true;
                result.orderId = msg;
            } else {
                result.success = false;
                result.code = code;
                result.reason = msg;
            }
            Log.i("SDK_MONITOR","payBack"+ code);
            notifyResult(result);
        }
    }

    /**
     * msgs must hold at least one element. Index 0 is the session id on success or the failure
     * reason otherwise, and account and ext are filled only when a second or third element exists,
     * so two elements leave ext unset.
     */
    public void callBackLoginListener(int code, String...msgs) {
        SdkLoginResult result = new SdkLoginResult();
        if(mResultListener != null) {
            if(code == SdkConst.SUCCESS_CODE) {
                Report.report(Report.REPORT_EVENT_LOGIN);
                // A successful login starts the heartbeat that callBackLogoutListener later
                // removes.
                ProxySdk.createIntance().reportHeart();
                result.sessionId = msgs[0];
                if(msgs.length > 1) {
                    result.account = msgs[1];
                }
                if(msgs.length > 2) {
                    result.ext = msgs[2];
                }

                Log.i("SDK_MONITOR", "loginBack" + code);
            } else {
                Report.report(Report.REPORT_EVENT_LOGINFAIL, msgs[0]);
                result.success = false;
                result.code = code;
                result.reason = msgs[0];
                Log.i("SDK_MONITOR", "loginBack" + code + " " + result.reason);
            }
            notifyResult(result);
        }
    }

    /**
     * Reports, stops the heartbeat and notifies whatever the code and whether or not a listener is
     * set. The code is only logged.
     */
    public void callBackLogoutListener(int code, String msg) {
        Report.report(Report.REPORT_EVENT_LOGINOUT);
        ProxySdk.createIntance().removeHeart();
        DwResult result = new DwResult(2);
        Log.i("SDK_MONITOR","logoutBack"+ code);
        notifyResult(result);
    }

    /**
     * A null or empty uid or tuid leaves the previously set value unchanged. The uid goes to both
     * Report and ReportBean.
     */
    public void freshUserInfo(String uid, String tuid, String... extra) {
        if (!TextUtils.isEmpty(uid)) {
            Report.setUid(uid);
            ReportBean.getInstance().setUid(uid);
        }
        if (!TextUtils.isEmpty(tuid)) {
            Report.setTuid(tuid);
        }
    }

    public void callBackExitListener(int code, String msg) {
        Report.report(Report.REPORT_EVENT_EXIT);
        DwResult result = new DwResult(4);
        result.code = code;
        Log.i("SDK_MONITOR","exitBack"+ code);
        notifyResult(result);
    }

    public void callbackShowPlazaListener(int code) {
        DwResult result = new DwResult(5);
        result.code = code;
        notifyResult(result);
    }

    public void callbackAdultStatusListener(int adultStatus, int age) {
        SdkAdultResult result = new SdkAdultResult();
        result.adultStatus = adultStatus;
        result.age = age;
        notifyResult(result);
    }

    public void callbackCheckBindPhoneListener(boolean isSuccess, int status) {
        DwResult result = new DwResult(7);
        result.success = isSuccess;
        result.code = status;
        notifyResult(result);
    }

    public void callbackBindPhoneResultListener(boolean isSuccess, int status) {
        DwResult result = new DwResult(8);
        result.success = isSuccess;
        result.code = status;
        notifyResult(result);
    }

    private INIT_STATE getInitState() {
        return mInitState;
    }

    /**
     * True only after a successful init callback. Both UNINIT and INIT_ING give false.
     */
    public boolean isInit() {
        return (getInitState() == INIT_STATE.INITED);
    }

    /**
     * Every callback delivers its result through here, and with no listener the result is dropped
     * without any log.
     */
    public void notifyResult(DwResult result) {
        if(mResultListener != null) {
            mResultListener.onResult(result);
        }
    }
}
