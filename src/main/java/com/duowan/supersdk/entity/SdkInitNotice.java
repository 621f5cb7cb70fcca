/*
 * Title and content of the init notice; read-only, filled from the reply.
 */
package com.duowan.supersdk.entity;

/**
 * 初始化公告
 */
public class SdkInitNotice {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
