/*
 * Report result with category 6, carrying a type and value string.
 */
package com.duowan.client.proxy.result;

/**
 * 上报结果, reportType "1" 为联运上报
 */
public class ReportResult extends Result {

	public String reportType;
	public String reportValue;

	public ReportResult() {
		super(6);
	}
}
