/*
 * Base for one unit of report work; TaskEngine gives each task an increasing order, and compareTo
 * makes its queue hand tasks out oldest first.
 */
package com.yy.sdk.report.engine;

/**
 * Tasks that will be executed by a thread.
 * 
 * 
 */
public abstract class Task implements Comparable<Task> {

	private int mOrder;

	protected String eventName = "";

	public Task() {
	}

	public Task(String eventName) {
		this.eventName = eventName;
	}

	public abstract void execute();

	public void quit() {

	}

	@Override
	public int compareTo(Task another) {
		// A smaller order sorts first; for example, orders 3 and 7 give -4, so the task with order
		// 3 is taken first.
		return mOrder - another.mOrder;
	}

	public void setOrder(int order) {
		mOrder = order;
	}

	public int getOrder() {
		return mOrder;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

}
