package com.yy.sdk.report.engine;

import com.yy.sdk.common.ReportLog;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * This is a report thread. All the report works are performed within this type
 * of thread. It takes the tasks from the queue and executes them one by one.
 * 
 * 
 */
public class TaskExcutor implements Runnable {

	private PriorityBlockingQueue<Task> mReportQueue;

	private boolean mQuit;

	public TaskExcutor(PriorityBlockingQueue<Task> queue) {
		mReportQueue = queue;
	}

	@Override
	public void run() {
		// take() blocks until a task arrives. The loop ends only when an interrupt arrives after
		// quit() was called; an interrupt without quit is logged and the loop goes on.
		while (true) {
			try {
				Task task = mReportQueue.take();
				ReportLog.d("Task Name:%s  Task Order:%d", task.getEventName(),
						task.getOrder());
				task.execute();
			} catch (InterruptedException e) {
				e.printStackTrace();

				if (mQuit) {
					ReportLog.d("app exit,quit thread pooll.");
					return;
				}

			} catch (RuntimeException e) {
				ReportLog.e("task error:%s", String.valueOf(e));
			}
		}
	}

	public void quit() {
		mQuit = true;
	}
}
