/*
 * Queues report bodies and posts them in the background. enqueue adds a PendingReport to a bounded
 * queue and signals a HandlerThread, whose handler drains the queue into tasks on HttpExecutor's
 * executor. Each task posts once, and a failed post is queued again with a higher retry count.
 * After maxRetries failed tries by host name, one last try goes to a fixed IP, with the hijack
 * flag in the body set to 1. start must be called before send, because the handler is created
 * there.
 */
package com.duowan.supersdk.excpreport.upload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.duowan.supersdk.http.HttpClient2;
import com.duowan.supersdk.http.HttpExecutor;
import com.duowan.supersdk.util.DebugLogger;
import com.duowan.supersdk.util.SdkConst;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ReportSender {

    public static String reportHost = "collector.example";
    public static String reportIp = "203.0.113.10";
    private static int maxRetries = 2;

    private HandlerThread thread = null;
    private SendHandler handler = null;
    private BlockingQueue<PendingReport> queue;

    public ReportSender() {
        // Holds at most 20 waiting reports. When the queue is full, offer drops the new report
        // without error.
        queue = new ArrayBlockingQueue<PendingReport>(20);
    }


    public void start() {
        thread = new HandlerThread("expreport_thread");
        thread.start();
        handler = new SendHandler(thread.getLooper());
    }

    public void send(String url, String body) {
        enqueue(url, body, false);
    }

    public void enqueue(String url, String body, boolean useIp) {
        PendingReport pr = new PendingReport(url, body, 0, useIp);
        queue.offer(pr);
        // Clearing pending signals first merges bursts into one drain, because one message empties
        // the whole queue. It also cancels a delayed retry signal, so a queued retry is sent at
        // once.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    private class SendHandler extends Handler {
        private Looper looper;


        public SendHandler(Looper looper) {
            super(looper);
            this.looper = looper;
        }

        @Override
        public void handleMessage(Message msg) {
            PendingReport pr = null;

            // Drains until the queue is empty. Each report becomes its own task, so posts can run
            // in parallel and finish out of order.
            while (true) {
                pr = queue.poll();
                if (pr == null) {
                    break;
                }
                HttpExecutor.getExecutor().submit(new SendTask(pr));
            }

        }
    }

    public class SendTask implements Runnable {
        private PendingReport report;

        SendTask(PendingReport report) {
            this.report = report;
        }

        @Override
        public void run() {

            // Puts the IP in place of the host in the URL and flips hijack to 1; the else branch
            // undoes both. The form of the request therefore depends only on useIp.
            if (report.useIp) {
                //使用ip上报
                report.url = report.url.replace(reportHost, reportIp);
                report.body = report.body.replace("hijack=0", "hijack=1");
                // The host name travels alongside the IP URL to requestPostWithHost.
                report.host = reportHost;
            } else {
                //恢复原来的url
                report.url = report.url.replace(reportIp, reportHost);
                report.body = report.body.replace("hijack=1", "hijack=0");
            }
            int res = HttpClient2.requestPostWithHost(report.url, report.body.getBytes(), report.useIp, report.host, null, SdkConst.HTTP_TIMEOUT);

            // With maxRetries 2, a failing report is tried at count 0, then requeued with 1, then
            // 2, then 3 with useIp true. If that last try also fails, count 3 matches neither
            // branch and the report is dropped. Every retry waits 3 seconds.
            if (res != SdkConst.HTTP_SUCCESS_CODE) {
                //上报失败，加入队列重新上报
                if (report.retryCount < maxRetries) {
                    queue.offer(new PendingReport(report.url, report.body, ++report.retryCount));
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 3000);
                } else if (report.retryCount == maxRetries) {
                    //另起一次发送，域名替换为ip发送
                    queue.offer(new PendingReport(report.url, report.body, ++report.retryCount, true));
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 3000);
                }
            } else {
                DebugLogger.log(ReportSender.class, "上报成功");
            }

        }
    }

    /**
     * host defaults to an empty string when no host is given.
     */
    public class PendingReport {
        String url;
        String body;
        int retryCount = 0;
        boolean useIp = false;
        String host;

        PendingReport(String url, String body, int retryCount, boolean useIp, String host) {
            this.url = url;
            this.body = body;
            this.retryCount = retryCount;
            this.useIp = useIp;
            this.host = host;
        }

        PendingReport(String url, String body, int retryCount) {
            this(url, body, retryCount, false);
        }

        PendingReport(String url, String body, int retryCount, boolean useIp) {
            this(url, body, retryCount, useIp, "");
        }
    }
}
