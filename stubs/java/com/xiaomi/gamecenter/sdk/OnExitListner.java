/*
 * Stand-in for com.xiaomi.gamecenter.sdk.OnExitListner (sic), the Xiaomi game SDK's exit
 * callback (no registry serves it): 10001 means the user confirmed the exit.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {

	void onExit(int code);
}
