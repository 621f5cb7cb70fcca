/*
 * Looks up facts about an installed app by package name through PackageManager: whether it is
 * installed, its signature, version, label, apk size and path, install and update times, icon and
 * info objects. Each method is independent and catches every exception. When the package is
 * unknown or the lookup fails, it returns a fixed fallback of false, null, -1 or an empty string.
 * The time methods branch at API 8, whose PackageInfo has no install or update time fields.
 */
package com.duowan.system.appapk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.File;

/**
 * 
 * @ClassName: AppInfo
 * @Description: 获取应用的信息(如果不是本应用，必须获取应用的包名)
 * 
 */
public class AppInfo {

	/**
	 * @desc 是否安装指定应用
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pPackageName
	 *            指定应用的包名
	 * @return true已经安装 false没有安装
	 */
	public static boolean isAppInstalled(final Context pContext, final String pPackageName) {
		// Starts true and flips only when getPackageInfo throws, as it does with
		// NameNotFoundException for an unknown package.
		boolean lbAppInstalled = true;
		try {
			pContext.getPackageManager().getPackageInfo(pPackageName, 0);
		} catch (final Exception except) {
			lbAppInstalled = false;
			except.printStackTrace();
		}
		return lbAppInstalled;
	}

	/**
	 * @desc 获取指定应用的签名信息
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pPackageName
	 *            指定应用的包名
	 */
	public static String getAppSignature(final Context pContext, final String pPackageName) {
		String lAppSign = null;
		final PackageManager lPackageManager = pContext.getPackageManager();
		try {
			final PackageInfo lPackageInfo = lPackageManager.getPackageInfo(pPackageName, PackageManager.GET_SIGNATURES);
			if (lPackageInfo != null && lPackageInfo.signatures != null) {
				// Takes only the first signature, as hex text from toCharsString.
				lAppSign = lPackageInfo.signatures[0].toCharsString();
			}
		} catch (final Exception except) {
			except.printStackTrace();
		}
		return lAppSign;
	}

	/**
	 * @desc 获取指定应用的版本号
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pPackageName
	 *            指定应用的包名
	 * @return 负数，则获取失败
	 */
	public static int getAppVersionCode(final Context pContext, final String pPackageName) {
		int lVersionCode = -1;
		try {
			final PackageManager lPackageManager = pContext.getPackageManager();
			final PackageInfo lPI = lPackageManager.getPackageInfo(pPackageName, 0);
			lVersionCode = lPI.versionCode;

		} catch (final Exception except) {
			except.printStackTrace();
		}
		return lVersionCode;
	}

	/**
	 * @desc 获取指定应用的版本名称
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pPackageName
	 *            指定应用的包名
	 * @return "",则获取失败
	 */
	public static String getAppVersionName(final Context pContext, final String pPackageName) {
		String lVersionName = "";
		try {
			final PackageManager lPackageManager = pContext.getPackageManager();
			final PackageInfo lPI = lPackageManager.getPackageInfo(pPackageName, 0);
			// The empty-string fallback covers only a failed lookup; an installed app with no
			// versionName yields null.
			lVersionName = lPI.versionName;
		} catch (final Exception except) {
			except.printStackTrace();
		}
		return lVersionName;
	}

	/**
	 * @desc 获取指定应用的名称
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pPackageName
	 *            指定应用的包名
	 * @return "",则获取失败
	 */
	public static String getAppName(final Context pContext, final String pPackageName) {
		String lAppName = "";
		try {
			final PackageManager pm = pContext.getPackageManager();
			final ApplicationInfo ai = pm.getApplicationInfo(pPackageName, 0);
			if (null != ai) {
				// getApplicationLabel resolves the app's label to text.
				lAppName = pm.getApplicationLabel(ai).toString();
			}
		} catch (final Exception except) {
			except.printStackTrace();
		}
		return lAppName;
	}

	/**
	 * @desc 获取指定应用的大小
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pPackageName
	 *            指定应用的包名
	 * @return -1,则获取失败
	 */
	public static int getAppFileSize(final Context pContext, final String pPackageName) {
		int lnFileSize = -1;
		try {
			final ApplicationInfo lApplicationInfo = pContext.getPackageManager().getApplicationInfo(pPackageName, 0);
			// publicSourceDir is the apk path other apps can read; File.length gives 0 when that
			// file does not exist, and the long is cast to int here.
			final File lFile = new File(lApplicationInfo.publicSourceDir);
			lnFileSize = (int) lFile.length();
		} catch (final Exception except) {
			except.printStackTrace();
		}
		return lnFileSize;
	}

	/**
	 * @desc 获取指定应用的入口地址
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pPackageName
	 *            指定应用的包名
	 * @return null,则获取失败
	 */
	public static String getAppFileLocation(final Context pContext, final String pPackageName) {
		String lAppDir = null;
		try {
			final ApplicationInfo lInfo = pContext.getPackageManager().getApplicationInfo(pPackageName, 0);
			lAppDir = lInfo.publicSourceDir;
		} catch (final Exception except) {
			except.printStackTrace();
		}
		return lAppDir;
	}

	/**
	 * @desc 获取指定应用的安装时间
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pPackageName
	 *            指定应用的包名
	 * @return 负数，获取失败
	 */
	public static long getAppInstallTime(final Context pContext, final String pPackageName) {
		long lInstallTime = -1;
		try {
			final PackageInfo lPackageInfo = pContext.getPackageManager().getPackageInfo(pPackageName, 0);
			// On API 8 and below the package is still looked up, so a missing package is still
			// caught, but -1 is returned because firstInstallTime is not read there.
			if (Build.VERSION.SDK_INT > 8) {
				lInstallTime = lPackageInfo.firstInstallTime;
			}
		} catch (final Exception except) {
			except.printStackTrace();
		}
		return lInstallTime;
	}

	/**
	 * @desc 获取指定应用的最后更新时间
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pPackageName
	 *            指定应用的包名
	 * @return 指定应用的最后更新时间
	 */
	public static long getAppLastUpdateTime(final Context pContext, final String pPackageName) {
		// API 8 and below have no lastUpdateTime field, so the helper uses the apk file's
		// modification time instead.
		if (Build.VERSION.SDK_INT <= 8) {
			return getAppLastUpdateTime8(pContext, pPackageName);
		} else {
			long lLastUpdateTime = -1;
			try {
				final PackageInfo lPackageInfo = pContext.getPackageManager().getPackageInfo(pPackageName, 0);
				lLastUpdateTime = lPackageInfo.lastUpdateTime;
			} catch (final Exception except) {
				except.printStackTrace();
			}
			return lLastUpdateTime;
		}
	}

	/**
	 * @desc 获取指定应用LogoIcon文件
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pPackageName
	 *            指定应用的包名
	 * @return null,则获取失败
	 */
	public static Drawable getAppLauncherIcon(final Context pContext, final String pPackageName) {
		Drawable lAppDrawable = null;
		try {
			lAppDrawable = pContext.getPackageManager().getApplicationIcon(pPackageName);
		} catch (final Exception except) {
			except.printStackTrace();
		}
		return lAppDrawable;
	}

	/**
	 * @desc 获得包管理信息
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pPackageName
	 *            指定应用的包名
	 */
	public static PackageInfo getFullPackageInfo(final Context pContext, final String pPackageName) {
		PackageInfo lPkgInfo = null;
		try {
			// Called with flags 0, so the component, permission and signature arrays are not
			// requested, unlike ApkInfo.getFullPackageInfo.
			lPkgInfo = pContext.getPackageManager().getPackageInfo(pPackageName, 0);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return lPkgInfo;
	}

	/**
	 * @desc 获取应用相关信息
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pPackageName
	 *            指定应用的包名
	 */
	public static ApplicationInfo getFullApplicationInfo(final Context pContext, final String pPackageName) {
		ApplicationInfo lApplicationInfo = null;
		try {
			// Meta-data and shared library files are requested so that metaData and
			// sharedLibraryFiles are filled.
			lApplicationInfo = pContext.getPackageManager().getApplicationInfo(pPackageName, PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return lApplicationInfo;
	}

	/**
	 * @desc 获取指定应用的最后更新时间
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pPackageName
	 *            指定应用的包名
	 * @return 指定应用的最后更新时间
	 */
	private static long getAppLastUpdateTime8(final Context pContext, final String pPackageName) {
		long lLastUpdateTime = -1;
		try {
			final ApplicationInfo lInfo = pContext.getPackageManager().getApplicationInfo(pPackageName, 0);
			final File lFile = new File(lInfo.publicSourceDir);
			// File.lastModified gives 0 when the file cannot be read, so 0 as well as -1 can mean
			// no answer.
			lLastUpdateTime = lFile.lastModified();
		} catch (final Exception except) {
			except.printStackTrace();
		}
		return lLastUpdateTime;
	}

}
