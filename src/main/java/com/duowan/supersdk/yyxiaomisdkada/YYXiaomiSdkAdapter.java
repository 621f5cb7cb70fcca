/*
 * Adapts the MiCommplatform channel SDK to the AbsChannelSdk interface. init reads the channel app
 * id from the server's init extra JSON and reports success a second later. login opens the channel
 * login, and finishLoginProcess either binds the returned session and uid or reports a failure.
 * pay first posts an order to the deposit server and, on success, starts the channel payment,
 * whose result arrives in finishPayProcess. isLogined and lastLoginTime, set by the login
 * callback, throttle repeated logins, and mExtraEntity from init is needed before any payment.
 */
package com.duowan.supersdk.yyxiaomisdkada;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.duowan.supersdk.channel.AbsChannelSdk;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.entity.SdkInitResult;
import com.duowan.supersdk.entity.SdkPayOrder;
import com.duowan.supersdk.excpreport.ExceptionReport;
import com.duowan.supersdk.http.HttpRequestManager;
import com.duowan.supersdk.http.ResponseErrorListener;
import com.duowan.supersdk.http.ResponseListener;
import com.duowan.supersdk.util.SdkConst;
import com.duowan.supersdk.yyxiaomisdkada.entity.ChannelLoginEntity;
import com.duowan.supersdk.yyxiaomisdkada.entity.DwInitExtraEntity;
import com.duowan.supersdk.yyxiaomisdkada.entity.NormalDepositEntity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.io.UnsupportedEncodingException;

/**
 * 渠道sdk超级sdk类，处理登录，支付，充值等功能
 */

public class YYXiaomiSdkAdapter extends AbsChannelSdk
        implements OnLoginProcessListener, OnPayProcessListener {
    private static final String TAG = "xiaomi";
    private static final String CHANNEL_SOURCE = "xiaomi";
    /**
     * createOrder posts the form body from createbodydata to this endpoint.
     */
    private static String DEPOSIT_URL = "https://pay.example/union/xiaomi/deposit.do";
    private DwInitExtraEntity mExtraEntity;
    /**
     * Listener callbacks and toasts are posted through this handler, so they run on the main
     * thread whatever thread the channel callback came on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * isLogined belongs to each instance, while lastLoginTime is static and shared by all adapter
     * instances. login() checks both.
     */
    private boolean isLogined = false;
    private static long lastLoginTime = 0;

    /**
     * 初始化接口，做SDK的初始化的事
     *
     * @param activity  activity
     * @param initInfo  初始化参数
     * @param initResult 初始化结果
     */
    @Override
    public void init(final Activity activity, SdkInitInfo initInfo, SdkInitResult initResult) {
        setChannelSource(CHANNEL_SOURCE);
        if (initResult != null && initResult.getData() != null && initResult.getData().getChannelExtra() != null) {
            // channelExtra is a JSON string, parsed into the entity that carries the channel app
            // id.
            DwInitExtraEntity dwInitEntity = gson.fromJson(initResult.getData().getChannelExtra(), DwInitExtraEntity.class);
            if (dwInitEntity != null) {
                //app_id从初始化渠道扩展参数中获取
                setChannelAppId(dwInitEntity.getAppId());
            } else {
                return;
            }
            // mExtraEntity is set only on this path, and createbodydata reads the app id from it.
            mExtraEntity = dwInitEntity;
            MiCommplatform.getInstance().onMainActivityCreate(activity);
            // Success is reported 1000 ms later on the main thread, not right after
            // onMainActivityCreate.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getListenerMgr().callBackInitListener(SdkConst.SUCCESS_CODE, "初始化成功");
                }
            }, 1000);
            return;
        } else {
            getListenerMgr().callBackInitListener(SdkConst.INIT_FAIL_CODE, "初始化参数获取失败");
        }
    }

    /**
     * 打开页面，进入登录账号界面<br/>
     * 已登录且距上次登录不足10秒时不重复发起登录
     *
     * @param activity activity
     */
    @Override
    public void login(final Activity activity) {
        // A login is skipped only when the adapter is already logged in and the last success was
        // under 10 s ago. Example: with isLogined true and a success 4000 ms ago, nothing happens;
        // at 12000 ms a new login starts. While isLogined is false, a login always proceeds.
        if (System.currentTimeMillis() - lastLoginTime >= 10000 || !isLogined) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread. The result comes back to finishLoginProcess because
                    // this adapter is passed as the listener.
                    MiCommplatform.getInstance().miLogin(activity, YYXiaomiSdkAdapter.this);
                }
            });
        }
    }

    /**
     * 账号切换处理登录逻辑，bForce为true时上报异常并走登出接口，否则走普通登录<br/>
     *
     * @param activity       activity
     * @param bForce 是否登出
     * @see #isSupportAccountSwitch(Activity)
     */
    @Override
    public void login(Activity activity, boolean bForce) {
        // The forced path resets the monitor state, reports the repeated login as a user-operation
        // exception, then logs out instead of logging in.
        if (bForce) {
            //渠道重复刷登录接口，上报异常，尝试调用渠道登出接口
            clearMonitorState();
            ExceptionReport.normalExpReport(
                    ExceptionReport.ExceptionType.Excep_UserOpration,
                    this.getChannelName() + "渠道重复刷登录接口");
            logout(activity);
        } else {
            //普通登录直接走发起登录接口
            login(activity);
        }
    }

    /**
     * 登出处理，修改状态为登出状态，最后回应登出结果
     *
     * @param activity activity
     */
    @Override
    public void logout(Activity activity) {
        // Only local state and the logout callback change; no channel call is made. Because
        // isLogined is now false, the next login() goes through.
        isLogined = false;
        this.getListenerMgr().callBackLogoutListener(2, "");
    }

    /**
     * 支付入口
     *
     * @param activity activity
     */
    @Override
    public void pay(final Activity activity, SdkPayOrder order) {
        //先向服务端下单，再调用渠道支付接口
        createOrder(activity, order);
    }

    /**
     * 退出游戏接口，该接口中完成渠道退出的相关操作
     *
     * @param activity activity
     */
    @Override
    public void exitGame(final Activity activity) {
        // miAppExit is called on the UI thread, and its answer arrives in onExit.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
                    @Override
                    public void onExit(int code) {
                        // Only code 10001 finishes the activity and ends the process; any other
                        // code leaves the game running.
                        if (code == 10001) {
                            try {
                                activity.finish();
                            }catch (Exception e){
                                e.printStackTrace();
                            }finally {
                                // Placed in finally, so the process is killed even if finish()
                                // throws.
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Game data is not reported to this channel.
     */
    @Override
    public void colGameData(Activity activity, SdkGameDataInfo gameData) {

    }

    @Override
    public String getChannelId() {
        String channelId = super.getChannelId();
        // Falls back to a fixed id when the base class returns null or empty.
        if(TextUtils.isEmpty(channelId)){
            channelId = "XIAOMI_An";
        }
        return channelId;
    }

    /**
     * 获取当前渠道名称
     *
     * @return 返回当前渠道名称
     */
    @Override
    public String getChannelName() {
        return "小米";
    }

    @Override
    public String getSDKSource() {
        return "xiaomi";
    }

    /**
     * 声明是否支持切换账号
     */
    @Override
    public boolean isSupportAccountSwitch(Activity activity) {
        return true;
    }

    @Override
    public void changeOrientation(Activity activity, int orientation) {
    }

    /**
     * 生命周期
     *
     * @param activity activity
     */
    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Paired with onMainActivityCreate, which is called in init.
        MiCommplatform.getInstance().onMainActivityDestory();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {

        //小米登录完成
        switch (code) {
            case 0:
                //登录成功
                isLogined = true;
                // This timestamp feeds the 10-second check in login().
                lastLoginTime = System.currentTimeMillis();
                ChannelLoginEntity entity = new ChannelLoginEntity();
                entity.setSession(miAccountInfo.getSessionId());
                // The uid is turned into a string by concatenation. The session and uid are sent
                // as JSON to bindUserInfo only when a channel source is set, which init sets to
                // CHANNEL_SOURCE.
                entity.setUid(miAccountInfo.getUid() + "");
                if (!TextUtils.isEmpty(getChannelSource())) {
                    bindUserInfo(getChannelSource(), gson.toJson(entity));
                }
                break;
            // This code clears isLogined and only shows a toast on the main thread; no login
            // callback is sent.
            case -18006:
                isLogined = false;
                try {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getmContext().get(), "正在登录中，请稍后...", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Any other code clears isLogined and reports LOGIN_FAIL_CODE with the raw code
            // appended to the message. Example: code -102 gives a message ending in -102.
            default:
                //登录失败
                isLogined = false;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败" + code);
                    }
                });
                break;
        }
    }

    private void createOrder(final Activity activity, final SdkPayOrder order) {
        // POSTs the form body to DEPOSIT_URL. The data field of the JSON response becomes the cp
        // order id passed to dopay.
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, createbodydata(order),
                DEPOSIT_URL, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                NormalDepositEntity entity = gson.fromJson(response, NormalDepositEntity.class);
                Log.d(TAG, "onResponse: " + entity.toString());
                // Only a HTTP_SUCCESS_CODE status proceeds to payment. Other statuses and request
                // errors both report PAY_FAIL_CODE, and the channel payment is not opened.
                if (entity.getStatus() == SdkConst.HTTP_SUCCESS_CODE) {
                    dopay(activity, order, entity.getData());
                } else {
                    getListenerMgr().callBackPayListener(SdkConst.PAY_FAIL_CODE, "下单失败");
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                getListenerMgr().callBackPayListener(SdkConst.PAY_FAIL_CODE, "下单失败");
            }
        });

    }

    /**
     * A form body with URL-encoded values. It needs mExtraEntity, which is set only
     * by a successful init().
     */
    private byte[] createbodydata(SdkPayOrder order) {
        StringBuffer stringBuffer = new StringBuffer();
        byte[] bodydata = null;
        // Every value except amount goes through Uri.encode, and amount is appended raw.
        // productDesc joins the item id and name: itemId 7 and name Gem give 7_Gem.
        stringBuffer.append("").append("sdkOrderId=" + Uri.encode(order.orderId)).append("&");
        stringBuffer.append("uid=" + Uri.encode(getChannelUid())).append("&");
        stringBuffer.append("appId=" + Uri.encode(mExtraEntity.getAppId())).append("&");
        stringBuffer.append("amount=" + order.amount).append("&");
        stringBuffer.append("productName=" + Uri.encode(order.itemName)).append("&");
        stringBuffer.append("productDesc=" + Uri.encode(order.itemId + "_" + order.itemName)).append("&");
        stringBuffer.append("serverId=" + Uri.encode(order.serverId)).append("&");
        stringBuffer.append("roleId=" + Uri.encode(order.roleId)).append("&");
        stringBuffer.append("extData=" + Uri.encode(order.remark));
        try {
            bodydata = stringBuffer.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bodydata;
    }

    private void dopay(Activity activity, SdkPayOrder order, String newOrder) {
        Log.e(TAG, "dopay: " + order.toString() + "   " + newOrder);
        MiBuyInfo mibuyinfo = new MiBuyInfo();
        // The channel receives the server's order id, not the game's orderId, as its cp order id.
        mibuyinfo.setCpOrderId(newOrder);
        mibuyinfo.setCpUserInfo("extra info cannot be null");
        mibuyinfo.setAmount((int) order.amount);//人民币为单位
        Bundle mBundle = new Bundle();
        // Balance, vip, level and party name are fixed values. roleName carries the role id and
        // serverName the server id.
        mBundle.putString("balance", "0");
        mBundle.putString("vip", "vip0");
        mBundle.putString("lv", "1");
        mBundle.putString("partyName", "工会");
        mBundle.putString("roleName", order.roleId);
        mBundle.putString("roleId", order.roleId);
        mBundle.putString("serverName", order.serverId);
        mibuyinfo.setExtraInfo(mBundle);
        // The result returns through finishPayProcess because this adapter is the listener.
        MiCommplatform.getInstance().miUniPay(activity, mibuyinfo, this);
    }

    @Override
    public void finishPayProcess(int code) {
        Log.e(TAG, "finishPayProcess: " + code);
        switch (code) {
            // Code 0 posts a success callback to the main thread. -18004 posts a cancel message,
            // and any other code except -18006 posts a purchase-failed message, both as
            // PAY_FAIL_CODE.
            case 0:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getListenerMgr().callBackPayListener(SdkConst.SUCCESS_CODE, "success");
                    }
                });
                break;
            // No pay callback is sent for this code.
            case -18006:
                break;
            case -18004:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getListenerMgr().callBackPayListener(SdkConst.PAY_FAIL_CODE, "取消购买");
                    }
                });
                break;
            default:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getListenerMgr().callBackPayListener(SdkConst.PAY_FAIL_CODE, "购买失败");
                    }
                });
                break;
        }
    }
}
