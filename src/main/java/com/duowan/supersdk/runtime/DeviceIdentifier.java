/*
 * Returns UuidManager.fetchUUid unchanged, the same call MidProvider.getMid and
 * DwUidManager.fetchUUid make.
 */
package com.duowan.supersdk.runtime;

import android.content.Context;

import com.yy.sdk.common.UuidManager;

/**
 * The per-install machine id: the one kept by UuidManager.
 */
public class DeviceIdentifier {

    public static String getMachineId(Context context) {
        return UuidManager.fetchUUid(context);
    }
}
