/*
 * Installs an apk by handing it to the system installer through an ACTION_VIEW intent. Before
 * that, if the apk lives under the app's cache, it makes the apk and each folder above it
 * readable.
 */
package com.duowan.system.appapk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 
 * @ClassName: ApkOperation
 * @Description: apk操作
 * 
 */
public class ApkOperation {

	/**
	 * @desc 安装apk
	 * 
	 * @param pContext
	 *            caller调用者context
	 * @param pFile
	 *            要安装的apk文件
	 */
	public static void installAPK(final Context pContext, final File pFile) {

		// **************获取文件权限**************//
		String lCacheDirPath = pContext.getCacheDir().getPath();// 应用的cache文件夹
		final String lApkPath = pFile.getPath();// apk文件的路径

		// apk位于cache文件夹下
		if (lApkPath.startsWith(lCacheDirPath)) {
			// cache下的下载文件夹，文件可能有多层文件夹
			int lnFrom = 0;
			// Walks each slash after the cache path. With cache /a/cache and apk
			// /a/cache/dl/x.apk, it chmods /a/cache and /a/cache/dl to 755, then finds no further
			// slash and sets the apk itself to 644.
			while (true) {
				// lnFrom being 0 marks the first pass; later passes search from one past the last
				// slash found.
				if (lnFrom == 0) {
					lnFrom = lCacheDirPath.length();
				} else {
					lnFrom += 1;
				}
				lnFrom = lApkPath.indexOf("/", lnFrom);
				if (lnFrom == -1) {
					setFilePermission(lApkPath, "644");
					break;
				} else {
					setFilePermission(lApkPath.substring(0, lnFrom), "755");
				}
			}
		}

		// **************装载应用，使之安装成功**************//
		final Intent lIntent = new Intent(Intent.ACTION_VIEW);
		lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		lIntent.setDataAndType(Uri.fromFile(pFile), "application/vnd.android.package-archive");
		pContext.startActivity(lIntent);
	}

	/**
	 * @desc 修改文件或者文件夹的权限
	 * 
	 * @param pFilePath
	 *            文件或者文件夹路径
	 * @param pPermissionCode
	 *            修改的权限
	 */
	private static void setFilePermission(final String pFilePath, final String pPermissionCode) {
		try {
			final Process lProcess = Runtime.getRuntime().exec("chmod " + pPermissionCode + " " + pFilePath);
			// 等chmod结束再安装，destroy关闭进程的流
			lProcess.waitFor();
			lProcess.destroy();
		} catch (final Exception except) {
			except.printStackTrace();
		}
	}

}
