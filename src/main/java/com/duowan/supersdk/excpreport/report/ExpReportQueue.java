/*
 * Sends reports off the caller's thread. addReport puts a URL and body into a bounded queue and
 * signals a HandlerThread, whose handler drains the queue and submits one SendTask per entry to
 * the async executor. A failed send is requeued with a higher count and drained after 3000 ms, and
 * the last retry swaps the domain for a fixed IP. startQueue must run before addReport, since it
 * creates the handler.
 */
package com.duowan.supersdk.excpreport.report;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.duowan.supersdk.http.CustomExecutor;
import com.duowan.supersdk.http.NetWorkUtils;
import com.duowan.supersdk.util.LogUtil;
import com.duowan.supersdk.util.SdkConst;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 上报队列，在子线程队列里面逐个上报
 * 
 *
 */
public class ExpReportQueue {
	public static String HOSTDOMAIN = "game-report.example";
	public static String HOSTIP = "203.0.113.10";
	/**
	 * Counts 0 and 1 retry by domain, count 2 retries once by IP, and a failure at count 3 is
	 * dropped, so one report gets at most four attempts.
	 */
	private static int REPEATCOUNT = 2;
	private HandlerThread mThread = null;
	private QueueHandler mHandler = null;

	
	/**
	 * Holds at most 20 waiting reports; offer returns false when full, and that report is not
	 * sent.
	 */
	private BlockingQueue<ReportObject> queue = new ArrayBlockingQueue<ReportObject>(20); 

	/**
	 * 如果使用整个队列，则需要调用该方法
	 */
	public void startQueue() {
		mThread = new HandlerThread("expreport_thread");
		mThread.start();
		mHandler = new QueueHandler(mThread.getLooper());
	}

    /**
     * 插入上报对象
     *
     * @param url
     * @param param
     */
    public void addReport(String url, String param) {
		addReport(url, param, false);
	}

	public void addReport(String url, String param,boolean needhost) {
		ReportObject object = new ReportObject(url, param,0,needhost);
		queue.offer(object);
		// Removing pending drain messages first leaves a single drain, and also cancels a delayed
		// retry drain so queued retries go out now.
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessage(1);
	}

		/**
		 * 上报对象
		 */
		public class ReportObject {
			String url;
			String param;
			int repreatCount = 0;
			boolean needhost = false;
			String hostdomain;

			ReportObject(String url, String param, int repreatCount, boolean needhost, String hostdomain) {
				this.url = url;
				this.param = param;
				this.repreatCount = repreatCount;
				this.needhost = needhost;
				this.hostdomain = hostdomain;
			}

			ReportObject(String url, String param, int repreatCount) {
				this(url, param, repreatCount, false);
			}

			ReportObject(String url, String param, int repreatCount, boolean needhost) {
				this(url, param, repreatCount, needhost, "");
			}
		}

        /**
         * 工作线程里面的消息队列处理类
         * 
         */
	    private class QueueHandler extends Handler {
        private Looper looper;
        
        public QueueHandler(Looper looper) {
            super(looper);
            this.looper = looper;
        }
        
        @Override
        public void handleMessage(Message msg) {
            ReportObject queueobject = null;
            // Each entry becomes its own executor task, so sends may run in parallel and finish in
            // any order.
            while ((queueobject = queue.poll()) != null) {
				CustomExecutor.getAsyncTaskExecutor().submit(new SendTask(queueobject));
            }
            
        }
	} 

    /**
     * 任务类，实际的任务执行，上报
     * 
     *
     */
    public class SendTask implements Runnable{
        private ReportObject reportObject;
        
		SendTask(ReportObject obj) {
			reportObject = obj;
		}

        @Override
		public void run() {
			if(reportObject.needhost){
				// Host mode sends to the IP, flips hijack=0 to hijack=1 in the body, and passes
				// the domain separately to the request.
				reportObject.url = reportObject.url.replace(HOSTDOMAIN, HOSTIP);
				reportObject.param = reportObject.param.replace("hijack=0","hijack=1");
				reportObject.hostdomain = HOSTDOMAIN;
			}else{
				// Otherwise an IP left from an earlier attempt is turned back into the domain and
				// the flag reset to hijack=0.
				reportObject.url = reportObject.url.replace(HOSTIP,HOSTDOMAIN);
				reportObject.param = reportObject.param.replace("hijack=1","hijack=0");

			}
			int returncode = NetWorkUtils.httpPostHostRequest(reportObject.url, reportObject.param.getBytes(), reportObject.needhost, reportObject.hostdomain,null,SdkConst.HTTP_TIMEOUT);
			if (returncode == SdkConst.HTTP_SUCCESS_CODE) {
				LogUtil.debug(ExpReportQueue.class,"上报成功");
			} else {
				//失败重试
				if(reportObject.repreatCount < REPEATCOUNT){
					// This retry uses the plain constructor, so it goes by domain even when the
					// failed attempt used the IP.
					queue.offer(new ReportObject(reportObject.url,reportObject.param,reportObject.repreatCount+1));
					mHandler.removeMessages(1);
					mHandler.sendEmptyMessageDelayed(1, 3000);
				}else if(reportObject.repreatCount == REPEATCOUNT){
					queue.offer(new ReportObject(reportObject.url,reportObject.param,reportObject.repreatCount+1,true));
					mHandler.removeMessages(1);
					mHandler.sendEmptyMessageDelayed(1, 3000);
				}
			}
        }
    }

}
