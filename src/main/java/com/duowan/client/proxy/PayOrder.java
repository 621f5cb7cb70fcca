/*
 * Holds one payment request as public fields filled through a fluent builder. create(orderId)
 * makes the object with its defaults, and each setter assigns one field and returns the same
 * object so calls can be chained. toString renders the main fields for logging, and the finished
 * object goes to GameSDK.pay as a whole.
 */
package com.duowan.client.proxy;

import com.yy.yyplaysdk.SessionInfo;

/**
 * 支付订单对象
 */
public class PayOrder {

	/**
	 * 货币单位-RMB
	 */
    public static final String UNIT_RMB = "RMB";
	/**
	 * 货币单位-HKD
	 */
    public static final String UNIT_HKD = "HKD";
	/**
	 * 货币单位-USD
	 */
    public static final String UNIT_USD = "USD";
	/**
	 * 货币单位-GBP
	 */
    public static final String UNIT_GBP = "GBP";
	/**
	 * 货币单位-EUR
	 */
    public static final String UNIT_EUR = "EUR";
	/**
	 * 货币单位-JPY
	 */
    public static final String UNIT_JPY = "JPY";

	public String orderId;
	public String itemId;
	public String itemName;
	public int itemCount;
	public float itemPrice;
	public long amount;
	public String unit;
	public String serverId;
	public String roleId;
	public String remark;
    public String prodName;
    public String prodDesc;

    /**
     * The constructor is private so orders come only from create. unit defaults to UNIT_RMB, and
     * serverId and roleId are read from the SessionInfo singleton at creation time, so later
     * session changes leave an existing order unchanged unless serverId or roleId is called.
     */
    private PayOrder(String orderId){
    	this.orderId = orderId;
    	// 设置默认货币单位为人民币
        this.unit = UNIT_RMB;
        // 设置默认服务器ID，在SDK内部维护
        this.serverId = SessionInfo.getInstance().serverId;
        // 设置默认角色ID，在SDK内部维护
        this.roleId = SessionInfo.getInstance().roleId;
	}
	public static PayOrder create(String orderId){
		return new PayOrder(orderId);
	}

	public PayOrder itemId(String itemId){
		this.itemId = itemId;
		return this;
	}
	
	public PayOrder itemName(String itemName){
		this.itemName = itemName;
		return this;
	}
	
	public PayOrder itemCount(int itemCount){
		this.itemCount = itemCount;
		return this;
	}
	
	public PayOrder itemPrice(float price){
		this.itemPrice = price;
		return this;
	}
	
	public PayOrder amount(long amount){
		this.amount = amount;
		return this;
	}
	
	public PayOrder unit(String unit){
		this.unit = unit;
		return this;
	}
	
	public PayOrder serverId(String serverId){
		this.serverId = serverId;
		return this;
	}
	
	public PayOrder roleId(String roleId){
		this.roleId = roleId;
		return this;
	}
	
	public PayOrder remark(String remark){
		this.remark = remark;
		return this;
	}
	
	public PayOrder prodName(String prodName){
		this.prodName = prodName;
		return this;
	}
	
	public PayOrder proDesc(String desc){
		this.prodDesc = desc;
		return this;
	}

	@Override
	public String toString() {
		return String.format(super.toString() +
				"\n[orderId:%s]" +
				"[itemId:%s]" +
				"[itemName:%s]" +
				"[itemCount:%d]" +
				"[itemPrice:%f]" +
				"[amount:%d]" +
				"[unit:%s]" +
				"[serverId:%s]" +
				"[roleId:%s]" +
				"[remark:%s]",
				orderId,
				itemId,
				itemName,
				itemCount,
				itemPrice,
				amount,
				unit,
				serverId,
				roleId,
				remark
				);
	}
}
