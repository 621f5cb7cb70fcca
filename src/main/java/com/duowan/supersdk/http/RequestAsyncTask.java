/*
 * Runs one HTTP request off the main thread; a failed first attempt is retried against the address
 * in ExpReportQueue.HOSTIP with the original host in the Host header, and the outcome reaches a
 * listener on the main thread through publishProgress and onProgressUpdate.
 */
package com.duowan.supersdk.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.duowan.supersdk.excpreport.report.ExpReportQueue;
import com.duowan.supersdk.util.SdkConst;

import java.net.MalformedURLException;
import java.net.URL;

public class RequestAsyncTask extends AsyncTask<Object, Object, Object> {
    /**
     * Values 1 and 2 match HttpRequestManager.EMETHOD; any method but 2 takes the GET branch.
     */
    public static int HTTP_METHOD_GET = 1;
    public static int HTTP_METHOD_POST = 2;
    public String mUrl;
    public ResponseListener<String> mResponseListener;
    public ResponseErrorListener mResponseErrorListener;
    public int method = HTTP_METHOD_GET;
    public byte[] body;

    public RequestAsyncTask(String url, ResponseListener<String> responseListener, ResponseErrorListener errorListener) {
        this.mUrl = url;
        this.mResponseListener = responseListener;
        this.mResponseErrorListener = errorListener;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The execute argument is used only when the constructor got a null url.
        if (mUrl == null)
            mUrl = (String) params[0];


        // Both attempts share this holder, so a first-try exception can remain after a successful
        // retry.
        ReferenceType<String> result = new ReferenceType<>(null);

        int code;
        if (this.method == HTTP_METHOD_POST) {
            code = NetWorkUtils.httpPostRequest(mUrl, body, result, SdkConst.HTTP_TIMEOUT);
            if (code != SdkConst.HTTP_SUCCESS_CODE) {
                String host = "";
                try {
                    URL parsedUrl = new URL(mUrl);
                    host = parsedUrl.getHost();
                    mUrl = mUrl.replace(host, ExpReportQueue.HOSTIP);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                code = NetWorkUtils.httpPostHostRequest(mUrl, body, true, host, result, SdkConst.HTTP_TIMEOUT);
            }
            publishProgress(code, result);

        } else {
            // needhost is false, so this first try sends no Host header and the HOSTIP argument is
            // unused.
            code = NetWorkUtils.httpGetHostRequest(mUrl, false, ExpReportQueue.HOSTIP, result, SdkConst.HTTP_TIMEOUT);
            if (code != SdkConst.HTTP_SUCCESS_CODE) {
                String host = "";
                try {
                    URL parsedUrl = new URL(mUrl);
                    host = parsedUrl.getHost();
                    mUrl = mUrl.replace(host, ExpReportQueue.HOSTIP);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                code = NetWorkUtils.httpGetHostRequest(mUrl, true, host, result, SdkConst.HTTP_TIMEOUT);
            }
            publishProgress(code, result);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);

        int code = (Integer) values[0];
        ReferenceType<String> result = (ReferenceType<String>) values[1];
        // Success needs the success code and a non-empty body; otherwise the error listener gets
        // result.exception, which can be null, for example when a first-try success code came with
        // an empty body.
        if (code == SdkConst.HTTP_SUCCESS_CODE && !TextUtils.isEmpty(result.value))
            mResponseListener.onResponse(result.value);
        else
            mResponseErrorListener.onErrorResponse(result.exception);
    }
}
