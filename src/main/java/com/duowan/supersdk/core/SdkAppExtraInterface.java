/*
 * Hooks a channel runs around Application startup: beforeAppAttach first, afterAppOnCreate after.
 */
package com.duowan.supersdk.core;

import android.content.Context;

/**
 * 渠道Application接口，由Application的attachBaseContext和onCreate调用
 */
public interface SdkAppExtraInterface {

    void beforeAppAttach(Context context);

    void afterAppOnCreate(Context context);
}
