/*
 * Queues report requests and drains them on a dedicated HandlerThread, handing each to
 * HttpExecutor as a ReportTask that performs a GET of baseUrl plus params. start must run before
 * report, because the handler is null until then. A failed item is queued again and drained after
 * 3 s with a higher retry count. A failure at count 2 is queued once more on a URL from
 * ReportClient.randomUrl, and a failure at count 3 is not queued again. For example, counts 0, 1,
 * 2 and 3 make up to four attempts in total; failures at counts 2 and 3 are also sent to
 * ExceptionReport.
 */
package com.duowan.supersdk.report2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.duowan.supersdk.excpreport.ExceptionReport;
import com.duowan.supersdk.http.HttpClient2;
import com.duowan.supersdk.http.HttpExecutor;
import com.duowan.supersdk.http.HttpResponse2;
import com.duowan.supersdk.util.DebugLogger;
import com.duowan.supersdk.util.SdkConst;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ReportUploader {
    private static int maxRetries = 2;

    private HandlerThread reportThread = null;
    private UploadHandler handler = null;
    /**
     * Holds at most 20 items; offer returns false and the item is dropped when the queue is full.
     */
    private BlockingQueue<ReportItem> queue = new ArrayBlockingQueue<ReportItem>(20);

    public void start() {
        reportThread = new HandlerThread("report_thread");
        reportThread.start();
        handler = new UploadHandler(reportThread.getLooper());
    }

    public void report(String baseurl, String params) {
        ReportItem item = new ReportItem(baseurl, params, 0);
        queue.offer(item);
        // Dropping pending drain messages first leaves only one drain queued. It also cancels a
        // delayed retry drain, so queued retries may run before their 3 s delay.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    private class UploadHandler extends Handler {
        private Looper looper;

        public UploadHandler(Looper looper) {
            super(looper);
            this.looper = looper;
        }

        @Override
        public void handleMessage(Message msg) {
            // Drains the whole queue in one message and returns once poll finds it empty.
            while (true) {
                ReportItem item = queue.poll();

                if (item == null) {
                    return;
                }

                // Only attempts at count 2 or above get a response object, so their failure
                // exception can be added to the error report.
                HttpExecutor.getExecutor().submit(new ReportTask(item,
                        item.retryCount >= maxRetries ? new HttpResponse2<String>(null) : null));
            }
        }
    }

    public class ReportItem {
        String baseUrl;
        String params;
        int retryCount = 0;

        ReportItem(String baseUrl, String params, int retryCount) {
            this.baseUrl = baseUrl;
            this.params = params;
            this.retryCount = retryCount;
        }
    }

    public class ReportTask implements Runnable {
        private ReportItem item;
        private HttpResponse2<String> response;

        ReportTask(ReportItem item, HttpResponse2<String> response) {
            this.item = item;
            this.response = response;
        }

        @Override
        public void run() {
            // Params is appended directly, so it must already begin with any separator the URL
            // needs.
            int res = HttpClient2.requestGet(item.baseUrl + item.params, response, SdkConst.HTTP_TIMEOUT);

            if (res != SdkConst.HTTP_SUCCESS_CODE) {
                int retry = item.retryCount;
                // 第一第二次失败，重试
                DebugLogger.warn(ReportUploader.class, "\u4e0a\u62a5\u5931\u8d25\uff1a" + res + " " + retry);
                if (item.retryCount < maxRetries) {
                    int count = item.retryCount + 1;
                    queue.offer(new ReportItem(item.baseUrl, item.params, count));
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 3000);
                    // 第三次失败，切换上报地址
                } else if (item.retryCount == maxRetries) {
                    // The new item gets count 3, which fails both retry branches next time, so
                    // this is the last attempt.
                    queue.offer(new ReportItem(ReportClient.randomUrl(), item.params, maxRetries + 1));
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 3000);
                }

                // Only failures from count 2 onward are reported, so early failures just log a
                // warning.
                if (item.retryCount >= maxRetries) {
                    StringBuffer buf = new StringBuffer("hidoo report fail\uff1a");
                    buf.append(res + " " + item.retryCount);
                    if (item != null) {
                        buf.append(item.baseUrl + item.params);
                    }
                    if (response != null && response.exception != null) {
                        buf.append(" exception:" + response.exception.getMessage());
                    }
                    ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_Network, buf.toString());
                }
            } else {
                DebugLogger.info(ReportUploader.class, "\u4e0a\u62a5\u6210\u529f");
            }
        }
    }
}
