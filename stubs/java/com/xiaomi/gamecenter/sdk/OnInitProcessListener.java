/*
 * Stand-in for com.xiaomi.gamecenter.sdk.OnInitProcessListener, the Xiaomi game SDK's init
 * callback (no registry serves it).
 */
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {

	void finishInitProcess(List<String> changedPermissions, int resultCode);

	void onMiSplashEnd();
}
