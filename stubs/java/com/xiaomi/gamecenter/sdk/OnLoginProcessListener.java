/*
 * Stand-in for com.xiaomi.gamecenter.sdk.OnLoginProcessListener, the Xiaomi game SDK's sign-in
 * callback (no registry serves it): 0 signed in, -18006 in progress, else failed.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {

	void finishLoginProcess(int code, MiAccountInfo accountInfo);
}
