/*
 * Exit result with category 4; isExit stays false until set.
 */
package com.duowan.client.proxy.result;

/**
 * 退出结果, isExit 为 true 表示用户确认退出
 */
public class ExitResult extends Result {

	public boolean isExit;

	public ExitResult() {
		super(4);
	}
}
