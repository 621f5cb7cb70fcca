/*
 * Runs one HttpClient2 request off the UI thread and hands the result to listeners. doInBackground
 * makes a first attempt to the given URL. If that code is not SdkConst.HTTP_SUCCESS_CODE, it
 * retries once with the host replaced by ReportSender.reportIp and the original host sent as the
 * Host header. The code and the shared HttpResponse2 then go through publishProgress, so
 * onProgressUpdate calls a listener on the UI thread. The mode, URL and post data must be set
 * before execute.
 */
package com.duowan.supersdk.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.duowan.supersdk.excpreport.upload.ReportSender;
import com.duowan.supersdk.util.SdkConst;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpRequestTask extends AsyncTask<Object, Object, Object> {

    public static int MODE_GET = 1;
    public static int MODE_POST = 2;

    public int requestMode = MODE_GET;

    public String url;
    public byte[] postData;

    public void setPostData(byte[] data) {
        this.postData = data;
    }

    public void setRequestMode(int requestMode) {
        this.requestMode = requestMode;
    }

    public ResponseListener<String> responseListener;
    public ResponseErrorListener errorListener;

    public HttpRequestTask(String url, ResponseListener<String> responseListener, ResponseErrorListener errorListener) {
        this.url = url;
        this.responseListener = responseListener;
        this.errorListener = errorListener;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // When the constructor received a null url, the first execute argument must be the URL
        // String.
        if (url == null) {
            url = (String) params[0];
        }

        HttpResponse2<String> response = new HttpResponse2<String>(null);
        if (requestMode == MODE_POST) {
            int code = HttpClient2.requestPost(url, postData, response, SdkConst.HTTP_TIMEOUT);
            // 请求数据没成功，再试一次，仅把域名换成ip，协议不变
            if (code != SdkConst.HTTP_SUCCESS_CODE) {
                String host = "";
                try {
                    URL httpURL = new URL(url);
                    host = httpURL.getHost();
                    url = new URL(httpURL.getProtocol(), ReportSender.reportIp, httpURL.getPort(), httpURL.getFile()).toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                code = HttpClient2.requestPostWithHost(url, postData, true, host, response, SdkConst.HTTP_TIMEOUT);
            }
            publishProgress(code, response);
        } else {
            // useHost is false, so this first attempt goes to url as given and reportIp is not
            // used.
            int code = HttpClient2.requestGetWithHost(url, false, ReportSender.reportIp, response, SdkConst.HTTP_TIMEOUT);
            // 请求数据没成功，再试一次，仅把域名换成ip，协议不变
            if (code != SdkConst.HTTP_SUCCESS_CODE) {
                String host = "";
                try {
                    URL httpURL = new URL(url);
                    host = httpURL.getHost();
                    url = new URL(httpURL.getProtocol(), ReportSender.reportIp, httpURL.getPort(), httpURL.getFile()).toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                code = HttpClient2.requestGetWithHost(url, true, host, response, SdkConst.HTTP_TIMEOUT);
            }
            publishProgress(code, response);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);

        // Success needs both the matching code and a non-empty body. Otherwise errorListener
        // receives response.exception, which can be null, such as after a 200 with an empty body,
        // or can be one left from the first attempt.
        int code = (Integer) values[0];
        HttpResponse2<String> response = (HttpResponse2<String>) values[1];
        if (code == SdkConst.HTTP_SUCCESS_CODE && !TextUtils.isEmpty(response.value)) {
            responseListener.onResponse(response.value);
        } else {
            errorListener.onErrorResponse(response.exception);
        }
    }
}
