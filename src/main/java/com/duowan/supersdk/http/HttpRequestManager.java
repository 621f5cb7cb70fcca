/*
 * Entry point for string HTTP requests: a lazily created singleton turns a method, an optional
 * body and a URL into a RequestAsyncTask and starts it, and it can also run plain Runnables on the
 * same CustomExecutor pool.
 */
package com.duowan.supersdk.http;

import android.os.Build;

/**
 * http请求的入口方法类
 */
public class HttpRequestManager {
    static private HttpRequestManager instance;

    private HttpRequestManager() {

    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    synchronized static public HttpRequestManager getInstance() {
        if (instance == null) {
            instance = new HttpRequestManager();
        }
        return instance;
    }

    public void submitStringHttpRequest(String url, ResponseListener<String> reponseListener, ResponseErrorListener errListener) {
        this.submitStringHttpRequest(EMETHOD.GET, url, reponseListener, errListener);
    }

    public void submitStringHttpRequest(EMETHOD emethod, String url, ResponseListener<String> reponseListener, ResponseErrorListener errListener) {
        this.submitStringHttpRequest(emethod, null, url, reponseListener, errListener);
    }

    /**
     * A null emethod throws NullPointerException before any task is created.
     */
    public void submitStringHttpRequest(EMETHOD emethod, byte[] body, String url, ResponseListener<String> reponseListener, ResponseErrorListener errListener) {
        RequestAsyncTask task = new RequestAsyncTask(url, reponseListener, errListener);
        task.setMethod(emethod.getValue());
        task.setBody(body);
        // API level 11 and above runs the task on the CustomExecutor pool, so requests share its
        // 16-thread, 20-queue limit with submitRunable; older levels use AsyncTask's default
        // executor.
        if (Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(CustomExecutor.getAsyncTaskExecutor(), url);
        } else {
            task.execute(url);
        }
    }

    public void submitRunable(Runnable runnable) {
        CustomExecutor.getAsyncTaskExecutor().execute(runnable);
    }

    public enum EMETHOD {
        GET(1), POST(2);
        private int value;

        EMETHOD(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

}
