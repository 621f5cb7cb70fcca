/*
 * Holds one public, mutable static field containing a fully qualified class name.
 */
package com.duowan.supersdk.channel;

/**
 * SuperSDK渠道SDK配置的类
 * 
 *
 */
public class ChannelConfig {
	public static String App_Config = "com.duowan.supersdk.channel.XiaomiApplicationAda";
}
