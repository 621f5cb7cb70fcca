/*
 * Pay result with category 3, carrying the order id.
 */
package com.duowan.supersdk.result;

/**
 * 支付结果
 */
public class SdkPayResult extends DwResult {

    public String orderId;

    public SdkPayResult() {
        super(3);
    }
}
