package com.duowan.supersdk.entity;

/**
 * 游戏初始化参数
 */
public class SdkInitInfo {

    /**
     * 游戏appId
     */
    public String appid;
    /**
     * 是否调试模式
     */
    public boolean debug;
    /**
     * 游戏方向: 1 竖屏, 0 横屏
     */
    public int oritentation;
}
