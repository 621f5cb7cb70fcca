/*
 * A fixed record of one installed package, built by CommonTools.getInstalled from the package
 * name, its label and the FLAG_SYSTEM test.
 */
package com.yy.sdk.report.entity;

/**
 * An installed app: package name, label and whether it is a system app.
 */
public class AppInfoEx {
	private String packageName;
	private String appName;
	private boolean system;

	public AppInfoEx(String packageName, String appName, boolean system) {
		this.packageName = packageName;
		this.appName = appName;
		this.system = system;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppName() {
		return appName;
	}

	/**
	 * This is true only when the caller found FLAG_SYSTEM in the package's application flags.
	 */
	public boolean isSystem() {
		return system;
	}
}
