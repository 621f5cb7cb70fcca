/*
 * Stand-in for com.yy.yp.Ypc, the anti-plugin (anti-cheat) library's entry (no registry serves
 * it): initialize only keeps the JSON parameters it was given, for a test to read.
 */
package com.yy.yp;

import android.content.Context;

public class Ypc {

	/**
	 * The JSON handed to the last initialize call, or null.
	 */
	public static String lastJson;

	public void initialize(Context context, String json) {
		lastJson = json;
	}
}
