/*
 * Acts as the template for one exception report. report clones the shared ReportData template,
 * then stamps the copy with the subclass's code, type name, current time and message. The copy
 * goes to a single ReportSender shared by all reporters, whose worker thread is started once, when
 * this class is first loaded.
 */
package com.duowan.supersdk.excpreport.collect;

import android.text.TextUtils;

import com.duowan.supersdk.excpreport.upload.ReportData;
import com.duowan.supersdk.excpreport.upload.ReportSender;

public abstract class BaseExceptionReporter {
    private static ReportSender sender = null;
    private static final String REPORT_URL = "https://collector.example/app/log.do";
    static {
        sender = new ReportSender();
        sender.start();
    }

    /**
     * Replaced with a fresh clone on every report call, so fields set for one report never carry
     * over into the next.
     */
    protected ReportData data;

    /**
     * Final, so the copy, fill and after steps always run in that order. Subclasses customise the
     * report only through these three hooks.
     */
    public final void report(String msg, String... extrainfo) {
        copyTemplate(msg, extrainfo);
        fillReport(msg, extrainfo);
        afterReport(msg, extrainfo);
    }

    public void copyTemplate(String msg, String... extrainfo) {
        // clone returns null if cloning fails, and buildReport and send then do nothing.
        data = (ReportData) ReportData.getInstance().clone();
    }

    public void fillReport(String msg, String... extrainfo) {
        buildReport(msg);
    }

    public void afterReport(String msg, String... extrainfo) {
    }



    public abstract int getExpCode();

    public abstract String getExpTypeName();

    private void buildReport(String msg) {
        if (data == null) {
            return;
        }

        data.setCode(getExpCode());
        data.setName(getExpTypeName());
        data.setActTime("" + System.currentTimeMillis());
        // A null or empty msg keeps whatever msg the template holds.
        if (!TextUtils.isEmpty(msg)) {
            data.setMsg(msg);
        }
        send();

    }


    protected void send() {
        if (data == null)
            return;

        // Queues the report without waiting; delivery and retries happen on the sender's threads.
        sender.send(REPORT_URL, data.toQueryString());
    }


}
