/*
 * Login result with category 1, carrying the session, account and ext strings.
 */
package com.duowan.supersdk.result;

/**
 * 登录结果
 */
public class SdkLoginResult extends DwResult {

    public String sessionId;
    public String account;
    public String ext;

    public SdkLoginResult() {
        super(1);
    }
}
