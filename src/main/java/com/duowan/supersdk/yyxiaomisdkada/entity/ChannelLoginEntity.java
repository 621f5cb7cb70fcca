/*
 * Only setters: the values leave through serialization; uid is kept as a String.
 */
package com.duowan.supersdk.yyxiaomisdkada.entity;

/**
 * 小米登录信息，序列化后作为 check.do 的 code: {"session":..,"uid":..}
 */
public class ChannelLoginEntity {

    private String session;
    private String uid;

    public void setSession(String session) {
        this.session = session;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
