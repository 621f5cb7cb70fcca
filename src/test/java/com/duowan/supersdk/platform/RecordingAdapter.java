/*
 * This subclass of YYXiaomiSdkAdapter appends a label to the static calls list for each lifecycle
 * and game-data call it receives, so tests can assert exactly which calls ProxySdk made and in
 * what order. Only login and onDestroy also pass through to the parent; every other override just
 * records the call.
 */
package com.duowan.supersdk.platform;

import android.app.Activity;
import android.content.Intent;

import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.yyxiaomisdkada.YYXiaomiSdkAdapter;

import java.util.ArrayList;
import java.util.List;

/** The Xiaomi adapter, noting which of its calls ProxySdk made (named by THIRD_SDK_ADAPTER in a test). */
public class RecordingAdapter extends YYXiaomiSdkAdapter {
    /**
     * The list is static and shared by every instance, so entries stay until a test clears them.
     */
    static final List<String> calls = new ArrayList<>();

    @Override
    public void login(Activity activity, boolean bForce) {
        calls.add("login");
        // The call passes through so the parent's login flow still runs and delivers its result.
        super.login(activity, bForce);
    }

    @Override
    public void colGameData(Activity activity, SdkGameDataInfo gameData) {
        // The label carries the act, so tests can tell the kinds of game data apart.
        calls.add("gameData:" + gameData.mAct);
    }

    @Override
    public void onStart(Activity activity) {
        calls.add("start");
    }

    @Override
    public void onResume(Activity activity) {
        calls.add("resume");
    }

    @Override
    public void onPause(Activity activity) {
        calls.add("pause");
    }

    @Override
    public void onStop(Activity activity) {
        calls.add("stop");
    }

    @Override
    public void onRestart(Activity activity) {
        calls.add("restart");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        calls.add("newIntent");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The label carries the request code, so tests can tell results apart.
        calls.add("activityResult:" + requestCode);
    }

    @Override
    public void changeOrientation(Activity activity, int orientation) {
        // The label carries the orientation value that was passed in.
        calls.add("orientation:" + orientation);
    }

    @Override
    public void onDestroy(Activity activity) {
        calls.add("destroy");
        // The parent's teardown still runs after the call is recorded.
        super.onDestroy(activity);
    }
}
