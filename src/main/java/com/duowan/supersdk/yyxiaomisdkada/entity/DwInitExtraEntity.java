/*
 * Gson reads the app id from either key and writes it as "app_id".
 */
package com.duowan.supersdk.yyxiaomisdkada.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 初始化渠道扩展参数(channelExtra)
 */
public class DwInitExtraEntity {

    @SerializedName(value = "app_id", alternate = {"appId"})
    private String appId;

    public String getAppId() {
        return appId;
    }
}
