/*
 * ReportData's shared instance under ReportBean names: initInfo fills it, getParcelInfo serializes
 * it.
 */
package com.duowan.supersdk.excpreport.report;

import android.content.Context;

import com.duowan.supersdk.excpreport.upload.ReportData;

/**
 * The wired stack's name for ReportData: the same single template of exception-report fields.
 */
public class ReportBean extends ReportData {

    public static ReportBean getInstance() {
        // The cast succeeds only when the shared instance was created as a ReportBean; otherwise
        // it throws ClassCastException.
        return (ReportBean) ReportData.getInstance();
    }

    public void initInfo(Context context, String productId) {
        init(context, productId);
    }

    /**
     * The POST body of an exception report.
     */
    public String getParcelInfo() {
        return toQueryString();
    }
}
