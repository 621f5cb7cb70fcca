/*
 * A thin wrapper whose encode passes the string straight to JUtils.md5.
 */
package com.yy.sdk.report.utils;

import com.duowan.supersdk.util.JUtils;

/**
 * Lowercase hex MD5, the same as JUtils.md5.
 */
public class Md5 {
	public static String encode(String s) {
		return JUtils.md5(s);
	}
}
