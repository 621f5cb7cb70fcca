/*
 * The contract every channel adapter fulfils, so the core can drive any channel the same way. The
 * account calls are init, login, logout, pay and exitGame, and the Activity lifecycle callbacks
 * are forwarded one to one. The remaining methods come in pairs: a yes/no query about what the
 * channel supports and the action it enables.
 */
package com.duowan.supersdk.core;

import android.app.Activity;
import android.content.Intent;

import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.entity.SdkInitResult;
import com.duowan.supersdk.entity.SdkPayOrder;

/**
 * 渠道SDK适配接口，每个渠道适配类(AbsChannelSdk的子类)实现它
 */
public interface SdkInterface {

    /**
     * initResult carries the init.do reply, including the channelExtra string for the channel.
     */
    void init(Activity activity, SdkInitInfo initInfo, SdkInitResult initResult);

    void login(Activity activity);

    /**
     * @param bForce true 时渠道应登出而不是登录(重复刷登录)
     */
    void login(Activity activity, boolean bForce);

    void logout(Activity activity);

    void pay(Activity activity, SdkPayOrder payOrder);

    void exitGame(Activity activity);

    void colGameData(Activity activity, SdkGameDataInfo gameData);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    /**
     * Forwarded unchanged from the host Activity so the channel sees results of activities it
     * started.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void changeOrientation(Activity activity, int orientation);

    /**
     * Identity strings of the channel adapter.
     */
    String getChannelId();

    String getChannelName();

    String getSDKSource();

    /**
     * Yes/no queries; each is paired with the action of the same topic below it.
     */
    boolean isSupportAccountSwitch(Activity activity);

    void openUserCenter(Activity activity);

    boolean needShowUserCenter(Activity activity);

    boolean isShowForum(Activity activity);

    void toForum(Activity activity);

    int getAdultStatus(Activity activity);

    boolean isSupportFcm(Activity activity);

    void verifyAdult(Activity activity);

    void openCustomerServicePage(Activity activity);

    boolean isSupportCustomerService(Activity activity);

    void checkBindPhone(Activity activity);

    void showBindPhoneView(Activity activity);

    boolean isSupportBindPhone(Activity activity);
}
