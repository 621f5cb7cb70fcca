/*
 * Counterpart of ResponseListener; implementations must accept a null error.
 */
package com.duowan.supersdk.http;

/**
 * 请求失败回调，在UI线程调用；error 可能为 null
 */
public interface ResponseErrorListener {

    void onErrorResponse(Exception error);
}
