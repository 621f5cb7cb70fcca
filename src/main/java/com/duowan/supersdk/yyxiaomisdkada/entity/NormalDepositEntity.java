/*
 * The deposit reply: data holds the order id string, and toString prints both fields.
 */
package com.duowan.supersdk.yyxiaomisdkada.entity;

/**
 * deposit.do 的返回结果: {status, data:"<cp订单号>"}
 */
public class NormalDepositEntity {

    private int status;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "NormalDepositEntity{" + "status=" + status + ", data='" + data + '\'' + '}';
    }
}
