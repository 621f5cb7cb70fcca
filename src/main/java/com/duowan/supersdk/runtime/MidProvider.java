/*
 * Returns UuidManager.fetchUUid unchanged, the same call DeviceIdentifier.getMachineId and
 * DwUidManager.fetchUUid make.
 */
package com.duowan.supersdk.runtime;

import android.content.Context;

import com.yy.sdk.common.UuidManager;

/**
 * The per-install id sent as "mid" in exception reports: the one kept by UuidManager.
 */
public class MidProvider {

    public static String getMid(Context context) {
        return UuidManager.fetchUUid(context);
    }
}
