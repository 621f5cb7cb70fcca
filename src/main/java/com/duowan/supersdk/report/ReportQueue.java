/*
 * Sends report URLs on a background handler thread with retries. addReport offers a ReportObject
 * to a bounded queue and wakes the handler, which drains the queue and submits a SendTask per item
 * to a shared executor. A failed send re-queues itself with a higher count and wakes the handler
 * after 3 s. Attempts 0 to 2 use the item's URL; after the third failure one more try goes to a
 * random IP URL, and failures from count 2 on also raise a network exception report.
 */
package com.duowan.supersdk.report;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.duowan.supersdk.excpreport.ExceptionReport;
import com.duowan.supersdk.http.CustomExecutor;
import com.duowan.supersdk.http.NetWorkUtils;
import com.duowan.supersdk.http.ReferenceType;
import com.duowan.supersdk.util.LogUtil;
import com.duowan.supersdk.util.SdkConst;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ReportQueue {

	/**
	 * Count at which the normal URL is abandoned: counts 0, 1 and 2 hit it, count 3 uses the IP
	 * URL.
	 */
	private static int REPEATCOUNT = 2;

	private HandlerThread mThread = null;

	private QueueHandler mHandler = null;

	/**
	 * Holds at most 20 pending reports; offer returns false and the report is lost when full.
	 */
	private BlockingQueue<ReportObject> queue = new ArrayBlockingQueue<ReportObject>(
			20);

	/**
	 * Must run before addReport, since addReport uses mHandler.
	 */
	public void startQueue() {
		mThread = new HandlerThread("report_thread");
		mThread.start();
		mHandler = new QueueHandler(mThread.getLooper());
	}

	public void addReport(String url, String param) {
		ReportObject object = new ReportObject(url, param, 0);
		queue.offer(object);
		// Removing before sending keeps at most one pending wake-up, so a burst of reports is
		// drained by a single handleMessage.
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessage(1);
	}
	
	/**
	 * Quitting the looper means messages sent afterwards are not handled, so queued and retried
	 * reports stay unsent.
	 */
	public void quit() {
		try{
			if(mThread != null){
				mThread.quit();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	public class ReportObject {
		String url;

		String param;

		int repreatCount = 0;

		ReportObject(String url, String param, int count) {
			this.url = url;
			this.param = param;
			this.repreatCount = count;
		}
	}

	private class QueueHandler extends Handler {

		private Looper looper;

		public QueueHandler(Looper looper) {
			super(looper);
			this.looper = looper;
		}

		@Override
		public void handleMessage(Message msg) {
			// Drains every queued item in one message; sending itself happens on the executor, not
			// this thread.
			while (true) {
				ReportObject queueobject = queue.poll();
				if (queueobject != null) {
					// Only attempts from count 2 on get a ReferenceType, so only their failure
					// messages can include the exception text.
					int needIp = (queueobject.repreatCount >= REPEATCOUNT) ? 1
							: 0;
					ReferenceType<String> referenceType = null;
					if (needIp == 1) {
						referenceType = new ReferenceType<String>(null);
					}
					CustomExecutor.getAsyncTaskExecutor().submit(
							new SendTask(queueobject, referenceType));
				} else {
					break;
				}
			}
		}

	};

	public class SendTask implements Runnable {

		private ReportObject reportObject;

		private ReferenceType<String> referenceType;

		SendTask(ReportObject object) {
			this.reportObject = object;
			this.referenceType = null;
		}

		SendTask(ReportObject object, ReferenceType<String> referenceType) {
			this.reportObject = object;
			this.referenceType = referenceType;
		}

		@Override
		public void run() {
			int state = NetWorkUtils.httpGetRequest(reportObject.url
					+ reportObject.param, referenceType, SdkConst.HTTP_TIMEOUT);
			// Any state other than SdkConst.HTTP_SUCCESS_CODE counts as failure, including a state
			// the request sets when it throws.
			if (state != SdkConst.HTTP_SUCCESS_CODE) {
				LogUtil.info(ReportQueue.class, "上报失败：" + state + " "
						+ reportObject.repreatCount);
				// E.g. count 0 fails, a copy with count 1 is queued; count 1 gives count 2, same
				// URL.
				if (reportObject.repreatCount < REPEATCOUNT) {
					int repreatCount = reportObject.repreatCount + 1;
					queue.offer(new ReportObject(reportObject.url,
							reportObject.param, repreatCount));
					// Replaces any pending wake-up with a 3 s delayed one, so a retry, and
					// anything queued meanwhile, waits for it.
					mHandler.removeMessages(1);
					mHandler.sendEmptyMessageDelayed(1, 3000);
				} else if (reportObject.repreatCount == REPEATCOUNT) {
					// 重试次数用完后改用随机IP地址再上报一次
					queue.offer(new ReportObject(ReportAgent.getRandomIpUrl(),
							reportObject.param, REPEATCOUNT + 1));
					// Count 3 items fall through both branches and are not re-queued.
					mHandler.removeMessages(1);
					mHandler.sendEmptyMessageDelayed(1, 3000);
				}

				// Counts 2 and 3 report every failure, with the URL, params and any captured
				// exception message.
				if (reportObject.repreatCount >= REPEATCOUNT) {
					StringBuffer stringBuffer = new StringBuffer(
							"hidoo report fail：");
					stringBuffer.append(state + " " + reportObject.repreatCount);
					if (reportObject != null) {
						stringBuffer.append(reportObject.url
								+ reportObject.param);
					}
					if (referenceType != null && referenceType.exception != null) {
						stringBuffer.append(" exception:"
								+ referenceType.exception.getMessage());
					}
					ExceptionReport.normalExpReport(
							ExceptionReport.ExceptionType.Excep_Network,
							stringBuffer.toString());
				}
			} else {
				LogUtil.debug(ReportQueue.class, "上报成功");
			}
		}
	}
}
