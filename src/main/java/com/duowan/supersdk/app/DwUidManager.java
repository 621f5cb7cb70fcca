/*
 * Returns UuidManager.fetchUUid unchanged, the same call DeviceIdentifier.getMachineId and
 * MidProvider.getMid make.
 */
package com.duowan.supersdk.app;

import android.content.Context;

import com.yy.sdk.common.UuidManager;

/**
 * The per-install id sent as "mid": the one kept by UuidManager.
 */
public class DwUidManager {

    public static String fetchUUid(Context context) {
        return UuidManager.fetchUUid(context);
    }
}
