/*
 * Device details for the page; fields are set, then serialized by Gson.
 */
package com.duowan.yyh5new;

/**
 * Device information sent to the page after a failed load. Gson writes the field names.
 */
public class MicErrorReport {
    /**
     * Same keys the device-check form in Utils sends.
     */
    private String sjp;     //手机厂商-型号
    private String mbos;    //手机系统

    public void setSjp(String sjp) {
        this.sjp = sjp;
    }

    public void setMbos(String mbos) {
        this.mbos = mbos;
    }
}
