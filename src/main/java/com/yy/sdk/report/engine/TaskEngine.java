/*
 * Runs report tasks one at a time, in the order they were added. buildEngine lazily creates one
 * shared instance. The constructor starts a single pooled thread whose TaskExcutor blocks on a
 * priority queue. add stamps each task with the next counter value so the queue keeps it in add
 * order; if the queue classes fail to load, the task goes to a background handler thread instead.
 * stop shuts the pool, flags the executors and quits and drops any queued tasks.
 */
package com.yy.sdk.report.engine;

import android.os.HandlerThread;

import com.yy.sdk.common.ReportLog;
import com.yy.sdk.report.handler.AlternateHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread pool to execute the tasks in order of their creation. It is stopped
 * by <code>stop</code> when it is no longer used.
 * 
 * 
 */
public class TaskEngine {

	private static TaskEngine mTaskEngine;
	/**
	 * One thread means tasks never run in parallel, so state changed by one task is already in
	 * place when the next one runs.
	 */
	private final int mThreadPoolSize = 1;

	private PriorityBlockingQueue<Task> mTaskQueue;
	private ExecutorService mExecutorPool;

	private TaskExcutor[] mTaskExcutor = new TaskExcutor[mThreadPoolSize];
	/**
	 * incrementAndGet starts at 1, so the first task added gets order 1 and each later one gets a
	 * larger number.
	 */
	private AtomicInteger mOrderCounter = new AtomicInteger();
	private AlternateHandler mAlternateHandler;

	public static TaskEngine buildEngine() {
		if (mTaskEngine == null) {
			mTaskEngine = new TaskEngine();
		}
		return mTaskEngine;
	}

	public TaskEngine() {
		try {
			mTaskQueue = new PriorityBlockingQueue<Task>();

			mExecutorPool = Executors.newFixedThreadPool(mThreadPoolSize);

			for (int i = 0; i < mThreadPoolSize; i++) {
				mTaskExcutor[i] = new TaskExcutor(mTaskQueue);
				// The executor loops forever on take(), so it holds the only pool thread for the
				// engine's whole life.
				mExecutorPool.execute(mTaskExcutor[i]);
			}
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
	}

	public boolean add(Task task) {
		try {

			task.setOrder(mOrderCounter.incrementAndGet());
			return mTaskQueue.add(task);

		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
			ReportLog.e("report error:%s", e.getMessage());
			// fall back to a handler thread when the queue cannot be used
			if (mAlternateHandler == null) {
				HandlerThread handleThread = new HandlerThread(
						"AlternateHandler");
				handleThread.start();

				mAlternateHandler = new AlternateHandler(handleThread.getLooper());
			}
			mAlternateHandler.addTask(task);
			// Each add posts one message after 50 ms, and each message runs one task from the
			// handler's list, so tasks run in the order they were added.
			mAlternateHandler.sendEmptyMessageDelayed(0, 50);
			return false;
		}
	}

	public void stop() {
		ReportLog.d("engine is stoped.");
		try {
			if (mExecutorPool != null && !mExecutorPool.isShutdown()) {
				mExecutorPool.shutdown();
				mExecutorPool = null;
			}
			if (mTaskExcutor != null) {
				for (TaskExcutor excutor : mTaskExcutor) {
					// Sets only a flag, which the executor checks when its blocking take() is
					// interrupted.
					excutor.quit();
				}
				mTaskExcutor = null;
			}

			if (mTaskQueue != null) {
				for (Task task : mTaskQueue) {
					task.quit();
					// The PriorityBlockingQueue iterator walks a snapshot, so removing during the
					// loop does not throw.
					mTaskQueue.remove(task);
				}
			}
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
	}

}
