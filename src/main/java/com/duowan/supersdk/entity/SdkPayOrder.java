/*
 * A game payment order as passed to a channel's pay call; its fields are public and set directly.
 */
package com.duowan.supersdk.entity;

/**
 * 游戏支付订单
 */
public class SdkPayOrder {

    /**
     * 游戏订单号
     */
    public String orderId;
    /**
     * 商品id
     */
    public String itemId;
    /**
     * 商品名称
     */
    public String itemName;
    /**
     * 金额
     */
    public long amount;
    /**
     * 服务器id
     */
    public String serverId;
    /**
     * 角色id
     */
    public String roleId;
    /**
     * 透传参数
     */
    public String remark;

    @Override
    public String toString() {
        // Prints every field, with null values shown as 'null', e.g. orderId='null'.
        return "SdkPayOrder{" + "orderId='" + orderId + '\'' + ", itemId='" + itemId + '\'' + ", itemName='" + itemName
                + '\'' + ", amount=" + amount + ", serverId='" + serverId + '\'' + ", roleId='" + roleId + '\''
                + ", remark='" + remark + '\'' + '}';
    }
}
