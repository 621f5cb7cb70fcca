/*
 * Adult-verification result with category 6, carrying status and age.
 */
package com.duowan.supersdk.result;

/**
 * 实名认证结果
 */
public class SdkAdultResult extends DwResult {

    public int adultStatus;
    public int age;

    public SdkAdultResult() {
        super(6);
    }
}
