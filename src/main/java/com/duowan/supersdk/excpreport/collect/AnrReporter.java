/*
 * Supplies the ANR code 1003 and its type name, while BaseExceptionReporter builds and sends the
 * report.
 */
package com.duowan.supersdk.excpreport.collect;

import com.duowan.supersdk.excpreport.ExceptionReport;

public class AnrReporter extends BaseExceptionReporter {
    @Override
    public int getExpCode() {
        return ExceptionReport.ExceptionType.Excep_Anr.getCode();
    }

    @Override
    public String getExpTypeName() {
        return ExceptionReport.ExceptionType.Excep_Anr.getTypeName();
    }
}
