/*
 * Called once with a URL, or with an empty string.
 */
package com.duowan.yyh5new;

/**
 * One-shot callback that receives the game URL, or "" for the device notice.
 */
public interface ICallBack {
    void callback(String url);
}
