/*
 * Login result with category 1, carrying the account's uid, session and profile fields.
 */
package com.duowan.client.proxy.result;

/**
 * 登录结果
 */
public class LoginResult extends Result {

	public long uid;
	public String sessionId;
	public String account;
	public String nick;
	public String portrait;
	public int sex;

	public LoginResult() {
		super(1);
	}
}
