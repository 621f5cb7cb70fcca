/*
 * Stand-in for com.xiaomi.gamecenter.sdk.OnPayProcessListener, the Xiaomi game SDK's billing
 * callback (no registry serves it): 0 paid, -18004 cancelled, -18006 in progress, else failed.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {

	void finishPayProcess(int code);
}
