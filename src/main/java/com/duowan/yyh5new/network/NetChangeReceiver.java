/*
 * Passes each connectivity broadcast on to the listener held in MainActivity.netChangeEvent, with
 * the answer from Utils.isNetworkAvailable.
 */
package com.duowan.yyh5new.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.duowan.yyh5new.MainActivity;
import com.duowan.yyh5new.Utils;

/**
 * Declared in the manifest for android.net.conn.CONNECTIVITY_CHANGE, which reaches manifest
 * receivers only while targetSdkVersion is below 24.
 */
public class NetChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, the broadcast is dropped; the check keeps onReceive from throwing
        // on a null field.
        if (MainActivity.netChangeEvent != null) {
            MainActivity.netChangeEvent.isConnected(Utils.isNetworkAvailable(context));
        }
    }
}
