/*
 * Holds the parsed check.do login reply. Nothing in this code sets the fields, so each keeps its
 * Java default unless the JSON fills it. A reply without a data object leaves getData() null, so
 * callers check it before reading uid or command.
 */
package com.duowan.supersdk.entity;

/**
 * check.do 的返回结果: {status, message, data:{uid, tuid, credit, extend, command, sid, loginTips,
 * nickname, portrait, gender}}
 */
public class SuperSdkLoginEntity {

    /**
     * The reply's own status, separate from command inside data.
     */
    private int status;
    private String message;
    private Data data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * uid is numeric; tuid is kept as a separate string.
         */
        private long uid;
        private String tuid;
        private String credit;
        private String extend;
        /**
         * 0 登录成功, 1 成功并提示, 2 失败并提示
         */
        private int command;
        private String sid;
        private String loginTips;
        private String nickname;
        private String portrait;
        /**
         * Gender as an int; no mapping is defined here.
         */
        private int gender;

        public long getUid() {
            return uid;
        }

        public String getTuid() {
            return tuid;
        }

        public String getCredit() {
            return credit;
        }

        public String getExtend() {
            return extend;
        }

        public int getCommand() {
            return command;
        }

        public String getSid() {
            return sid;
        }

        public String getLoginTips() {
            return loginTips;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPortrait() {
            return portrait;
        }

        public int getGender() {
            return gender;
        }
    }
}
