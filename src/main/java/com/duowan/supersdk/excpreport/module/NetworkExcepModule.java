/*
 * Supplies the network exception type code and name, reported through Module's default flow with
 * the current time and plain message.
 */
package com.duowan.supersdk.excpreport.module;

import com.duowan.supersdk.excpreport.ExceptionReport;

/**
 *
 * 网络类异常上报模块
 */
public class NetworkExcepModule extends Module {


    @Override
    public int getExpCode() {
        return ExceptionReport.ExceptionType.Excep_Network.getCode();
    }

    @Override
    public String getExpName() {
        return ExceptionReport.ExceptionType.Excep_Network.getTypeName();
    }
}
