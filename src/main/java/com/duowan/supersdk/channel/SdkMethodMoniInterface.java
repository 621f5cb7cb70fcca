package com.duowan.supersdk.channel;

/**
 * 接口调用监控，用于发现渠道重复刷登录接口
 */
public interface SdkMethodMoniInterface {

    /**
     * 记录一次调用
     */
    void addmonitor(String type);

    /**
     * 是否需要警告
     */
    boolean isMonitorWarn();

    /**
     * 清除监控状态
     */
    void cleanMonitorState();
}
