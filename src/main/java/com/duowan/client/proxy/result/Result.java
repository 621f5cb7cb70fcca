/*
 * Base for proxy results: subclasses pass their fixed category, and success starts false.
 */
package com.duowan.client.proxy.result;

/**
 * 结果基类
 */
public class Result {

	/**
	 * 结果类别: 0 init, 1 login, 2 logout, 3 pay, 4 exit, 5 plaza, 6 report
	 */
	public int category;
	public boolean success;
	public String reason;

	public Result(int category) {
		this.category = category;
	}

	@Override
	public String toString() {
		// A fresh LoginResult prints [category:1][success:false][reason:null].
		return "[category:" + category + "][success:" + success + "][reason:" + reason + "]";
	}
}
