/*
 * Only setters: the values leave the object through serialization as the check.do code.
 */
package com.duowan.supersdk.entity;

/**
 * 自有渠道登录信息，序列化后作为 check.do 的 code
 */
public class SdkUserEntity {

    private String sid;
    private String avatar;
    private long guid;

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGuid(long guid) {
        this.guid = guid;
    }
}
