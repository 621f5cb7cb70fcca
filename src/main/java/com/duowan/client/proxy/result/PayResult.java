/*
 * Pay result with category 3, carrying the order id.
 */
package com.duowan.client.proxy.result;

/**
 * 支付结果
 */
public class PayResult extends Result {

	public String orderId;

	public PayResult() {
		super(3);
	}
}
