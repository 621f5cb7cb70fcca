/*
 * Callback through which the network receiver reports whether the device is connected after each
 * change.
 */
package com.duowan.yyh5new.network;

/**
 * Told by NetChangeReceiver whether the network is connected after each change.
 */
public interface INetChangeEvent {
    void isConnected(boolean isConnected);
}
