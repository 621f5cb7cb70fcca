/*
 * Base for all report modules: excReport runs preReport, reportProc and reportEnd in that order.
 * preReport clones the shared ReportBean template into bean, reportProc fills code, name, time and
 * message, and uploadException serializes bean into the one static queue every module shares.
 * Subclasses supply the type code and name, or override reportProc for special handling.
 */
package com.duowan.supersdk.excpreport.module;

import android.text.TextUtils;

import com.duowan.supersdk.excpreport.report.ExpReportQueue;
import com.duowan.supersdk.excpreport.report.ReportBean;

/**
 * 体异常上报模块基类
 * <p>
 * 不同的异常有不同的business,所以需要通过继承该基类设计特殊的上报业务模块
 */
public abstract class Module {
    // 上报地址
    private static final String url = "https://game-report.example/app/log.do";
    // 工作队列
    private static ExpReportQueue mTaskQueue = new ExpReportQueue();

    /**
     * Replaced on each excReport call by preReport, so reportProc and uploadException must run
     * after it; stays null until the first call.
     */
    protected ReportBean bean;

    static {
        // 启动工作队列
        mTaskQueue.startQueue();
    }

    // ===========================模板方法==================================
    /**
     * 异常上报
     */
    public final void excReport(String msg, String... extrainfo) {

        // 上报前置处理
        preReport(msg, extrainfo);

        // 上报处理
        reportProc(msg,extrainfo);

        // 上报后续处理
        reportEnd(msg,extrainfo);
    }

    /**
     * 上报前置处理,做公共处理
     */
    public void preReport(String msg, String... extrainfo){
        bean = (ReportBean) ReportBean.getInstance().clone();
    }

    /**
     * 上报处理，默认普通上报,子类设计特殊集合数据做特殊的上报处理
     */
    public void reportProc(String msg, String... extrainfo){
        // 普通异常上报处理
        normalReport(msg);
    }

    /**
     * 上报后续处理
     */
    public void reportEnd(String msg, String... extrainfo){

    }

    // ===========================模板方法==================================

    /**
     * 上报异常信息
     * @param msg 上报信息
     */
    private void normalReport(String msg) {
        if(bean != null){
            bean.setCode(getExpCode());
            bean.setName(getExpName());
            // 异常发生时间
            bean.setActTime("" +System.currentTimeMillis());
            if (!TextUtils.isEmpty(msg)) {
                bean.setMsg(msg);
            }
            uploadException();
        }
    }

    /**
     * 子类可以重写该方法扩展bean信息
     */
    protected void uploadException() {
        if(null != bean) {
            mTaskQueue.addReport(url, bean.getParcelInfo());
        }
    }

    /**获取异常标示编号
     * @return
     */
    public abstract int getExpCode();
    /**获取异常类型名称*/
    public abstract String getExpName();

}
