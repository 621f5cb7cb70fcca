package com.yy.sdk.report.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yy.sdk.report.engine.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * It will execute a task while occur a fatal error. It tries to resolve problems by 
 * <code>{@link Looper}</code> and <code>{@link Handler}</code>.
 * 
 * 
 */
public class AlternateHandler extends Handler {

	/**
	 * Tasks are kept in insertion order, and each message runs at most one of them, the oldest.
	 */
	List<Task> mTasks = new ArrayList<Task>();
	
	public AlternateHandler(Looper looper){
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Task task = take();
		// A message that finds no queued task does nothing.
		if(task!=null){
			task.execute();
		}
	}

	public void addTask(Task task) {
		mTasks.add(task);
	}

	/**
	 * Removes and returns the first task, or returns null when the list is empty.
	 */
	public Task take() {
		for (Iterator<Task> it = mTasks.iterator(); it.hasNext();) {
			Task task = it.next();
			it.remove();
			return task;
		}
		return null;
	}
}
