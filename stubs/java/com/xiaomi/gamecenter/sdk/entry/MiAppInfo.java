/*
 * Stand-in for com.xiaomi.gamecenter.sdk.entry.MiAppInfo, the Xiaomi game SDK's app id and key
 * (no registry serves it).
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {

	private String appId;
	private String appKey;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppId() {
		return appId;
	}
}
