/*
 * Receives a success; failures go to ResponseErrorListener.
 */
package com.duowan.supersdk.http;

/**
 * 请求成功回调(HTTP 200 且有返回内容)，在UI线程调用
 */
public interface ResponseListener<T> {

    void onResponse(T response);
}
