/*
 * Holds the parsed init.do reply. Nothing here sets the fields, so each keeps its Java default (0,
 * null, false) unless the JSON fills it. A reply without data leaves getData() null, which callers
 * must check before reading open or recharge.
 */
package com.duowan.supersdk.entity;

/**
 * init.do 的返回结果: {status, message, data:{open, closeTips, notice, recharge, rechargeTips,
 * channelExtra, plugCode}}
 */
public class SdkInitResult {

    /**
     * The reply's own status code, separate from the switches inside data.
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

    /**
     * The switches and texts returned for this game and channel.
     */
    public static class Data {
        /**
         * 是否开放
         */
        private boolean open;
        /**
         * 关闭提示
         */
        private String closeTips;
        /**
         * 公告
         */
        private SdkInitNotice notice;
        /**
         * 是否开启充值
         */
        private boolean recharge;
        /**
         * 充值关闭提示
         */
        private String rechargeTips;
        /**
         * 渠道扩展参数(JSON字符串)
         */
        private String channelExtra;
        /**
         * 防外挂开关
         */
        private int plugCode;

        /**
         * Named get rather than is; reads false when open is absent from the reply.
         */
        public boolean getOpen() {
            return open;
        }

        public String getCloseTips() {
            return closeTips;
        }

        public SdkInitNotice getNotice() {
            return notice;
        }

        public boolean isRecharge() {
            return recharge;
        }

        public String getRechargeTips() {
            return rechargeTips;
        }

        /**
         * Left as a raw JSON string; a channel parses it into its own type.
         */
        public String getChannelExtra() {
            return channelExtra;
        }

        public int getPlugCode() {
            return plugCode;
        }
    }
}
