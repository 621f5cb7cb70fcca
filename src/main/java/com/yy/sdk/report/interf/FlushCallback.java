/*
 * A single-method notice that a flush of stored report data has finished.
 */
package com.yy.sdk.report.interf;

/**
 * Called when flush() has reported the stored data.
 */
public interface FlushCallback {
	void onFlushEnd();
}
