/*
 * Reads the display metrics of a Context's resources to report screen size in pixels, inches and
 * square inches; each inch value divides a pixel count by the matching dots-per-inch, xdpi for
 * width and ydpi for height.
 */
package com.duowan.system.hardware;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceScreen {
	
	/**
	 * 获取屏幕的宽，单位像素
	 * 
	 * @param aContext
	 * 
	 * @return int
	 */
	public static int getWidthPixels(Context aContext) {
		return aContext.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取屏幕的高，单位像素
	 * 
	 * @param aContext
	 * 
	 * @return int
	 */
	public static int getHeightPixels(Context aContext) {
		return aContext.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 获取屏幕的宽，单位英寸
	 * 
	 * @param aContext
	 * 
	 * @return double
	 */
	public static double getWidthInchs(Context aContext) {
		DisplayMetrics dm = aContext.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		double xDpi = dm.xdpi;

		// The double divisor keeps the fraction: 1080 pixels at 400 dpi gives 2.7 inches.
		return width / xDpi;
	}

	/**
	 * 获取屏幕的高，单位英寸
	 * 
	 * @param aContext
	 * 
	 * @return double
	 */
	public static double getHeightInchs(Context aContext) {
		DisplayMetrics dm = aContext.getResources().getDisplayMetrics();
		int height = dm.heightPixels;
		double yDpi = dm.ydpi;

		return height / yDpi;
	}

	/**
	 * 获取屏幕的面积，单位平方英寸
	 * 
	 * @param aContext
	 * 
	 * @return double
	 */
	public static double getAreaSquareInchs(Context aContext) {
		DisplayMetrics dm = aContext.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		float xDpi = dm.xdpi;
		float yDpi = dm.ydpi;
		// Pixel counts are multiplied as ints before the cast; 1080 x 1920 at 400 x 400 dpi gives
		// 2073600 / 160000 = 12.96 square inches.
		return (double) (width * height) / (xDpi * yDpi);
	}
}
