/*
 * Holds the parsed update-check reply. Fields are only read here and keep Java defaults when
 * absent from the JSON: a reply without data gives getData() null, and a missing force reads
 * false, so the update is treated as optional.
 */
package com.duowan.supersdk.entity;

/**
 * 升级接口的返回结果: {status, data:{force, title, description, pkgsize, urlType, url, nextver}}
 */
public class SdkUpdateEntity {

    /**
     * Status of the reply itself; the update details sit in data.
     */
    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * 是否强制升级
         */
        private boolean force;
        private String title;
        private String description;
        /**
         * 安装包大小(字节)
         */
        private long pkgsize;
        /**
         * GUIDE 表示用浏览器打开
         */
        private String urlType;
        private String url;
        /**
         * 新版本号
         */
        private String nextver;

        public boolean isForce() {
            return force;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        /**
         * A long, so package sizes over 2147483647 bytes still fit.
         */
        public long getPkgsize() {
            return pkgsize;
        }

        public String getUrlType() {
            return urlType;
        }

        public String getUrl() {
            return url;
        }

        public String getNextver() {
            return nextver;
        }
    }
}
