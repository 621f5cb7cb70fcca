/*
 * Starts system activities for a package by name: the uninstall prompt through an ACTION_DELETE
 * intent, or the app's own launcher intent to run it.
 */
package com.duowan.system.appapk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 
 * @ClassName: AppOperation
 * @Description: 应用的操作
 * 
 */

public class AppOperation {
	/**
	 * @desc 卸载应用
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pPackageName
	 *            包名
	 */
	public static void uninstallApp(final Context pContext, final String pPackageName) {
		// The data URI takes the form package:<name>, which identifies the app to the delete
		// action.
		final Uri lUri = Uri.parse("package:" + pPackageName);
		final Intent lIntent = new Intent(Intent.ACTION_DELETE, lUri);
		pContext.startActivity(lIntent);
	}

	/**
	 * @desc 运行一个应用
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pPackageName
	 *            包名
	 */
	public static void runApp(final Context pContext, final String pPackageName) {
		final Intent lIntent = pContext.getPackageManager().getLaunchIntentForPackage(pPackageName);
		// 未安装或没有启动界面时不运行
		if (lIntent != null) {
			pContext.startActivity(lIntent);
		}
	}
}
