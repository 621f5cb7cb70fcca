/*
 * Supplies the ANR type code and name from ExceptionReport.ExceptionType, so Module's default flow
 * reports it stamped with the current time.
 */
package com.duowan.supersdk.excpreport.module;

import com.duowan.supersdk.excpreport.ExceptionReport;

/**
 *
 * ANR异常上报模块
 */
public class ANRExcepModule extends Module {

    public int getExpCode() {
        return ExceptionReport.ExceptionType.Excep_Anr.getCode();
    }


    public String getExpName() {
        return ExceptionReport.ExceptionType.Excep_Anr.getTypeName();
    }
}
