/*
 * Reads the package name, version code and name, a full PackageInfo, or the signing certificate
 * from an apk file that need not be installed. The metadata methods each ask PackageManager to
 * parse the archive and turn any failure into null, -1 or false. The signature path is chosen by
 * SDK level. Up to API 20 it drives the hidden PackageParser through reflection, calling
 * parsePackage, then collectCertificates, then generatePackageInfo with the parameter list that
 * level expects. From API 21 it reads the certificates of the manifest entry through
 * java.util.jar. Every path returns the first signature as the hex text of
 * Signature.toCharsString, or null.
 */
package com.duowan.system.appapk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.Certificate;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 
 * @ClassName: ApkInfo
 * @Description: 获取apk的相关信息
 * 
 */
public class ApkInfo {

	/**
	 * @desc Apk包的签名信息
	 * 
	 * @param pApkPath
	 *            apk包的路径
	 * @return 签名信息
	 */
	public static String getApkSignature(final String pApkPath) {
		// Each branch matches the generatePackageInfo parameter list its helper looks up: 8 uses
		// three parameters, 9 to 15 five, 16 six, 17 and 18 seven. For example, SDK 12 goes to the
		// Level9 helper.
		if (Build.VERSION.SDK_INT == 8) {
			return getApkSignatureLevel8(pApkPath);
		}
		if (Build.VERSION.SDK_INT >= 9 && Build.VERSION.SDK_INT <= 15) {
			return getApkSignatureLevel9(pApkPath);
		}
		if (Build.VERSION.SDK_INT == 16) {
			return getApkSignatureLevel16(pApkPath);
		}
		if (Build.VERSION.SDK_INT == 17 || Build.VERSION.SDK_INT == 18) {
			return getApkSignatureLevel17(pApkPath);
		}
		// 新的版本测试老用这个
		if (Build.VERSION.SDK_INT <= 20) {
			// API 19 and 20 reuse the seven-parameter Level17 call; levels below 8 also reach this
			// branch, since every earlier test fails for them.
			return getApkSignatureLevel17(pApkPath);
		}
		// API 21 and above skip reflection and read the jar signature directly.
		return getApkSignatureLevel21(pApkPath);
	}

	/**
	 * @desc 根据apk包的路径获取其包名
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pApkPath
	 *            apk包的路径
	 * @return 包名
	 */
	public static String getApkPackageName(final Context pContext, final String pApkPath) {
		// getPackageArchiveInfo returns null when the file cannot be parsed as a package, so a
		// null result means either that or a caught exception.
		final PackageManager lPackageManager = pContext.getPackageManager();
		PackageInfo lPackageInfo = null;
		try {
			lPackageInfo = lPackageManager.getPackageArchiveInfo(pApkPath, 0);
		} catch (final Exception lException) {
			lException.printStackTrace();
		}
		return lPackageInfo == null ? null : lPackageInfo.packageName;
	}

	/**
	 * @desc 根据apk包的路径获取其内部版本号
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pApkPath
	 *            apk包的路径
	 * @return 内部版本号
	 */
	public static int getApkCodeVersion(final Context pContext, final String pApkPath) {
		final PackageManager lPackageManager = pContext.getPackageManager();
		PackageInfo lPkgInfo = null;
		try {
			lPkgInfo = lPackageManager.getPackageArchiveInfo(pApkPath, 0);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// -1 marks failure; otherwise the archive's own versionCode is returned as it is.
		return lPkgInfo == null ? -1 : lPkgInfo.versionCode;
	}

	/**
	 * @desc 根据apk包的路径获取其版本名称
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pApkPath
	 *            apk包的路径
	 * @return 版本名称
	 */
	public static String getApkVersionName(final Context pContext, final String pApkPath) {
		final PackageManager lPackageManager = pContext.getPackageManager();
		PackageInfo lPkgInfo = null;
		try {
			lPkgInfo = lPackageManager.getPackageArchiveInfo(pApkPath, 0);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// Null both on failure and when the manifest sets no versionName.
		return lPkgInfo == null ? null : lPkgInfo.versionName;
	}

	/**
	 * @desc 根据apk包路径，获得包管理信息
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pApkPath
	 *            apk包的路径
	 */
	public static PackageInfo getFullPackageInfo(final Context pContext, final String pApkPath) {
		final PackageManager lPackageManager = pContext.getPackageManager();
		PackageInfo lPkgInfo = null;
		try {
			// Requests components, signatures, gids, permissions and configurations in one parse;
			// the result is null on any failure, so callers must check it before reading these
			// arrays.
			lPkgInfo = lPackageManager.getPackageArchiveInfo(pApkPath, PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES
					| PackageManager.GET_PROVIDERS | PackageManager.GET_INSTRUMENTATION | PackageManager.GET_SIGNATURES | PackageManager.GET_GIDS
					| PackageManager.GET_PERMISSIONS | PackageManager.GET_CONFIGURATIONS);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return lPkgInfo;
	}

	/**
	 * @desc 判断输入的apk是否是符合合法格式
	 * 
	 * @param pContext
	 *            调用者的context
	 * @param pApkPath
	 *            apk包的路径
	 * @return true符合合法格式，反之不合法
	 */
	public static boolean isApkFormatLegal(final Context pContext, final String pApkPath) {
		final PackageManager lPackageManager = pContext.getPackageManager();
		PackageInfo lPkgInfo = null;
		try {
			lPkgInfo = lPackageManager.getPackageArchiveInfo(pApkPath, 0);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// Legality here means only that the archive parses with flags 0; signatures and contents
		// are not checked.
		return lPkgInfo != null;
	}

	/**
	 * @desc 获取Apk包的签名信息－－－Level8
	 * 
	 * @param pApkPath
	 *            apk包的路径
	 * @return 签名信息
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static String getApkSignatureLevel8(final String pApkPath) {
		try {
			// PackageParser is reached by name, so a missing class or method surfaces as
			// ClassNotFoundException or NoSuchMethodException and ends in a null result.
			final Class<?> lClass = Class.forName("android.content.pm.PackageParser");
			// NEW THE PackageParser
			final Constructor<?> lConstructor = lClass.getConstructor(new Class[] { String.class });
			final Method lParsePackageMethod = lClass.getMethod("parsePackage", new Class[] { File.class, String.class, DisplayMetrics.class, int.class });

			// GET THE PACKAGE
			final Class lClasses[] = lClass.getClasses();
			// getClasses lists the public nested classes; the loop picks PackageParser$Package by
			// its binary name, because the collectCertificates and generatePackageInfo lookups
			// need it as their first parameter type.
			Class lPackageParserPackage = null;
			for (int i = 0; i < lClasses.length; i++) {
				if (lClasses[i].getName().equals("android.content.pm.PackageParser$Package")) {
					lPackageParserPackage = lClasses[i];
					break;
				}
			}

			final Method lCollectCertificatesMethod = lClass.getMethod("collectCertificates", new Class[] { lPackageParserPackage, int.class });
			final Method lGeneratepackageInfoMethod = lClass.getMethod("generatePackageInfo", new Class[] { lPackageParserPackage, int[].class, int.class });
			// The parser is built from the apk path, and this one instance serves all three calls
			// below.
			final Object lPackageParser = lConstructor.newInstance(pApkPath);
			final DisplayMetrics lDisplayMetrics = new DisplayMetrics();
			lDisplayMetrics.setToDefaults();
			// parsePackage is called with flags 0 and default display metrics; a null package
			// means the archive could not be parsed, so the method returns null before touching
			// certificates.
			final Object lPackage = lParsePackageMethod.invoke(lPackageParser, new Object[] { new File(pApkPath), pApkPath, lDisplayMetrics, 0 });
			if (lPackage == null) {
				return null;
			}
			// Certificates are collected on the parsed package before generatePackageInfo is asked
			// for GET_SIGNATURES, so this call must stay ahead of the next one; its return value
			// is ignored.
			lCollectCertificatesMethod.invoke(lPackageParser, new Object[] { lPackage, 0 });
			// The Object[] maps in order onto the package, a null gids array and the flags.
			final PackageInfo lPackageInfo = (PackageInfo) lGeneratepackageInfoMethod.invoke(lPackageParser, new Object[] { lPackage, null, PackageManager.GET_SIGNATURES });
			// Only the first signature is returned, even when the apk carries several.
			if (lPackageInfo != null && lPackageInfo.signatures != null && lPackageInfo.signatures.length > 0) {
				return lPackageInfo.signatures[0].toCharsString();
			} else {
				return null;
			}
		} catch (final ClassNotFoundException e) {
			e.printStackTrace();
		} catch (final SecurityException e) {
			e.printStackTrace();
		} catch (final NoSuchMethodException e) {
			e.printStackTrace();
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		} catch (final InstantiationException e) {
			e.printStackTrace();
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		} catch (final InvocationTargetException e) {
			e.printStackTrace();
		}
		// Reached after any caught reflection failure; InvocationTargetException also wraps
		// exceptions thrown inside the hidden methods themselves. Other runtime exceptions, such
		// as NullPointerException or ClassCastException, are not caught here and reach the caller.
		return null;
	}

	/**
	 * @desc 获取Apk包的签名信息－－－Level9
	 * 
	 * @param pApkPath
	 *            apk包的路径
	 * @return 签名信息
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static String getApkSignatureLevel9(final String pApkPath) {
		try {
			// Same flow as the Level8 helper; only generatePackageInfo differs, taking two extra
			// long parameters.
			final Class<?> lClass = Class.forName("android.content.pm.PackageParser");
			// NEW THE PackageParser
			final Constructor<?> lConstructor = lClass.getConstructor(new Class[] { String.class });
			final Method lParsePackageMethod = lClass
					.getMethod("parsePackage", new Class[] { File.class, String.class, DisplayMetrics.class, int.class });
			// GET THE PACKAGE
			final Class lClasses[] = lClass.getClasses();
			Class lPackageParserPackage = null;
			for (int i = 0; i < lClasses.length; i++) {
				if (lClasses[i].getName().equals("android.content.pm.PackageParser$Package")) {
					lPackageParserPackage = lClasses[i];
					break;
				}
			}
			final Method lCollectCertificatesMethod = lClass.getMethod("collectCertificates", new Class[] { lPackageParserPackage, int.class });
			final Method lGeneratepackageInfoMethod = lClass
					.getMethod("generatePackageInfo", new Class[] { lPackageParserPackage, int[].class, int.class, long.class, long.class });
			final Object lPackageParser = lConstructor.newInstance(pApkPath);
			final DisplayMetrics lDisplayMetrics = new DisplayMetrics();
			lDisplayMetrics.setToDefaults();
			final Object lPackage = lParsePackageMethod.invoke(lPackageParser, new Object[] { new File(pApkPath), pApkPath, lDisplayMetrics, 0 });
			if (lPackage == null) {
				return null;
			}
			lCollectCertificatesMethod.invoke(lPackageParser, new Object[] { lPackage, 0 });
			// The two trailing 0 literals are boxed as Integer; Method.invoke unboxes them and
			// widens them to the long parameters, so both values passed are 0L.
			final PackageInfo lPackageInfo = (PackageInfo) lGeneratepackageInfoMethod.invoke(lPackageParser, new Object[] { lPackage, null, PackageManager.GET_SIGNATURES, 0, 0 });
			if (lPackageInfo != null && lPackageInfo.signatures != null && lPackageInfo.signatures.length > 0) {
				return lPackageInfo.signatures[0].toCharsString();
			} else {
				return null;
			}
		} catch (final ClassNotFoundException e) {
			e.printStackTrace();
		} catch (final SecurityException e) {
			e.printStackTrace();
		} catch (final NoSuchMethodException e) {
			e.printStackTrace();
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		} catch (final InstantiationException e) {
			e.printStackTrace();
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		} catch (final InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @desc 获取Apk包的签名信息－－－Level16
	 * 
	 * @param pApkPath
	 *            apk包的路径
	 * @return 签名信息
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static String getApkSignatureLevel16(final String pApkPath) {
		try {
			// Same flow again, with generatePackageInfo taking a sixth HashSet parameter.
			final Class<?> lClass = Class.forName("android.content.pm.PackageParser");
			// NEW THE PackageParser
			final Constructor<?> lConstructor = lClass.getConstructor(new Class[] { String.class });
			final Method lParsePackageMethod = lClass
					.getMethod("parsePackage", new Class[] { File.class, String.class, DisplayMetrics.class, int.class });
			// GET THE PACKAGE
			final Class lClasses[] = lClass.getClasses();
			Class lPackageParserPackage = null;
			for (int i = 0; i < lClasses.length; i++) {
				if (lClasses[i].getName().equals("android.content.pm.PackageParser$Package")) {
					lPackageParserPackage = lClasses[i];
					break;
				}
			}
			final Method lCollectCertificatesMethod = lClass.getMethod("collectCertificates", new Class[] { lPackageParserPackage, int.class });
			final Method generatePackageInfoMethod = lClass
					.getMethod("generatePackageInfo", new Class[] { lPackageParserPackage, int[].class, int.class, long.class, long.class, HashSet.class });

			final Object lPackageParser = lConstructor.newInstance(pApkPath);
			final DisplayMetrics lDisplayMetrics = new DisplayMetrics();
			lDisplayMetrics.setToDefaults();

			final Object lPackage = lParsePackageMethod.invoke(lPackageParser, new Object[] { new File(pApkPath), pApkPath, lDisplayMetrics, 0 });
			if (lPackage == null) {
				return null;
			}
			lCollectCertificatesMethod.invoke(lPackageParser, new Object[] { lPackage, 0 });
			// A fresh empty set is passed as the granted-permissions argument and is not read
			// afterwards.
			final HashSet<String> lGrantedPermissions = new HashSet<String>();
			final PackageInfo lPackageInfo = (PackageInfo) generatePackageInfoMethod.invoke(lPackageParser, new Object[] { lPackage, null, PackageManager.GET_SIGNATURES,
					0, 0, lGrantedPermissions });

			// The same test as the earlier helpers, written inverted: a null info, a null array or
			// an empty array all give null.
			if (lPackageInfo == null || null == lPackageInfo.signatures || 0 >= lPackageInfo.signatures.length) {
				return null;
			} else {
				return lPackageInfo.signatures[0].toCharsString();
			}
		} catch (final ClassNotFoundException e) {
			e.printStackTrace();
		} catch (final SecurityException e) {
			e.printStackTrace();
		} catch (final NoSuchMethodException e) {
			e.printStackTrace();
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		} catch (final InstantiationException e) {
			e.printStackTrace();
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		} catch (final InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @desc 获取Apk包的签名信息－－－Level17
	 * 
	 * @param pApkPath
	 *            apk包的路径
	 * @return 签名信息
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static String getApkSignatureLevel17(final String pApkPath) {
		try {
			final Class<?> lClass = Class.forName("android.content.pm.PackageParser");
			// PackageUserState is a further hidden class, needed as the seventh
			// generatePackageInfo parameter; where it does not exist, Class.forName throws and the
			// method returns null.
			final Class<?> lPkgUserStateClass = Class.forName("android.content.pm.PackageUserState");
			// NEW THE PackageParser
			final Constructor<?> lConstructor = lClass.getConstructor(new Class[] { String.class });
			// The no-argument constructor is looked up here and used only once the package has
			// parsed.
			final Constructor<?> lPkgUserState = lPkgUserStateClass.getConstructor();
			final Method lParsePackageMethod = lClass
					.getMethod("parsePackage", new Class[] { File.class, String.class, DisplayMetrics.class, int.class });

			// GET THE PACKAGE
			final Class lClasses[] = lClass.getClasses();
			Class lPackageParserPackage = null;
			for (int i = 0; i < lClasses.length; i++) {
				if (lClasses[i].getName().equals("android.content.pm.PackageParser$Package")) {
					lPackageParserPackage = lClasses[i];
					break;
				}
			}

			final Method lCollectCertificatesMethod = lClass.getMethod("collectCertificates", new Class[] { lPackageParserPackage, int.class });
			final Method generatePackageInfoMethod = lClass
					.getMethod("generatePackageInfo", new Class[] { lPackageParserPackage, int[].class, int.class, long.class, long.class, HashSet.class,
							lPkgUserStateClass });

			final Object lPackageParser = lConstructor.newInstance(pApkPath);
			final DisplayMetrics lDisplayMetrics = new DisplayMetrics();
			lDisplayMetrics.setToDefaults();
			final Object lPackage = lParsePackageMethod.invoke(lPackageParser, new Object[] { new File(pApkPath), pApkPath, lDisplayMetrics, 0 });
			if (lPackage == null) {
				return null;
			}
			lCollectCertificatesMethod.invoke(lPackageParser, new Object[] { lPackage, 0 });
			final HashSet<String> lGrantedPermissions = new HashSet<String>();
			// A new default user state is made on each call and passed along with the empty
			// permission set.
			final Object pkgUserState = lPkgUserState.newInstance();
			final PackageInfo lPackageInfo = (PackageInfo) generatePackageInfoMethod.invoke(lPackageParser, new Object[] { lPackage, null, PackageManager.GET_SIGNATURES,
					0, 0, lGrantedPermissions, pkgUserState });
			if (lPackageInfo == null || null == lPackageInfo.signatures || 0 >= lPackageInfo.signatures.length) {
				return null;
			} else {
				return lPackageInfo.signatures[0].toCharsString();
			}
		} catch (final ClassNotFoundException e) {
			e.printStackTrace();
		} catch (final SecurityException e) {
			e.printStackTrace();
		} catch (final NoSuchMethodException e) {
			e.printStackTrace();
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		} catch (final InstantiationException e) {
			e.printStackTrace();
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		} catch (final InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @desc 获取Apk包的签名信息－－－Level21: API 21 replaced the hidden parser's constructor and
	 *       parsePackage, so the certificate is read from the apk's jar signature, as the parser did
	 * 
	 * @param pApkPath
	 *            apk包的路径
	 * @return 签名信息
	 */
	private static String getApkSignatureLevel21(final String pApkPath) {
		// try-with-resources closes the JarFile even on failure, and closing it also closes the
		// entry stream opened below.
		try (final JarFile lJarFile = new JarFile(pApkPath)) {
			// Only the manifest entry is checked. If it is absent, getJarEntry returns null,
			// getInputStream then throws, and the catch turns that into a null result.
			final JarEntry lJarEntry = lJarFile.getJarEntry("AndroidManifest.xml");
			// An entry's certificates are known only once it has been read to its end
			final InputStream lInputStream = lJarFile.getInputStream(lJarEntry);
			final byte[] lBuffer = new byte[8192];
			// The empty loop drains the stream in 8192-byte reads and discards the data.
			while (lInputStream.read(lBuffer) != -1) {
			}
			// The certificates are null for an unsigned entry, which leads to the null return
			// below.
			final Certificate[] lCertificates = lJarEntry.getCertificates();
			if (lCertificates != null && lCertificates.length > 0) {
				// The first certificate's encoded bytes are wrapped in a Signature, so the result
				// has the same hex form as the reflective paths.
				return new Signature(lCertificates[0].getEncoded()).toCharsString();
			}
		} catch (final Exception e) {
			// Any failure is printed and gives null: a missing file, a malformed jar, or a
			// SecurityException from an entry whose digest does not match during the read.
			e.printStackTrace();
		}
		return null;
	}
}
