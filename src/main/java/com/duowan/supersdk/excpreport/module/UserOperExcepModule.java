/*
 * Supplies the player operation exception type code and name from ExceptionReport.ExceptionType
 * for Module's default reporting flow.
 */
package com.duowan.supersdk.excpreport.module;

import com.duowan.supersdk.excpreport.ExceptionReport;

/**
 *
 * 玩家操作类异常上报模块
 */
public class UserOperExcepModule extends Module {


    @Override
    public int getExpCode() {
        return ExceptionReport.ExceptionType.Excep_UserOpration.getCode();
    }

    @Override
    public String getExpName() {
        return ExceptionReport.ExceptionType.Excep_UserOpration.getTypeName();
    }
}
