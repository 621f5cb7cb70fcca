/*
 * Base for channel SDK adapters: it keeps the state of one login and checks a channel login with
 * the server. bindUserInfo builds a check URL from the channel id, login source, channel login
 * JSON, SDK source and optional advert id, then submits it through HttpRequestManager. The
 * response is parsed into SuperSdkLoginEntity; on success the uid, channel uid, credit and extend
 * fields are stored before the listener manager is called. Every result path calls
 * getListenerMgr(), so setListenerMgr must be called before a check is started. The optional
 * features below the login code return false or 1, or do nothing, until a subclass overrides them.
 */
package com.duowan.supersdk.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.duowan.supersdk.app.TModule;
import com.duowan.supersdk.core.SdkInterface;
import com.duowan.supersdk.core.SuperSdkListenerMgr;
import com.duowan.supersdk.entity.SdkInitResult;
import com.duowan.supersdk.entity.SuperSdkLoginEntity;
import com.duowan.supersdk.excpreport.ExceptionReport;
import com.duowan.supersdk.excpreport.report.ReportBean;
import com.duowan.supersdk.http.HttpRequestManager;
import com.duowan.supersdk.http.ResponseErrorListener;
import com.duowan.supersdk.http.ResponseListener;
import com.duowan.supersdk.report.Report;
import com.duowan.supersdk.util.JUtils;
import com.duowan.supersdk.util.LoginHelper;
import com.duowan.supersdk.util.SdkConst;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class AbsChannelSdk implements SdkInterface {

    /**
     *  log标签
     */
    private static final String TAG = "AbsChannelSdk";

    /**
     * JSON解析器
     */
    protected Gson gson = new Gson();

    /**
     * Set from the credit in a successful check response; stays null until one arrives.
     */
    protected String accountCredit;
    private WeakReference<Activity> mContext;
    /**
     * Game uid from the last successful check; it is also sent to the login listener as a decimal
     * string.
     */
    protected long gUid;

    /**
     * Wraps the advert id for the check URL, e.g. an id of abc becomes {"advertId":"abc"}.
     */
    protected String advExtraFormat = "{\"advertId\":\"%s\"}";

    protected String channelAppId = null;

    protected String channelUid = null;

    protected String extend = null;

    protected String channelSource = null;

    private SuperSdkListenerMgr mgr;

    protected SdkInitResult mSuperSdkInitResult;

    /**
     * Records the channel login JSON of each bindUserInfo call, and is queried through
     * getMonitorResult.
     */
    protected SdkMethodMoniInterface methodMonitor ;

    public AbsChannelSdk() {
         // The field has no initializer, so it is always null here and gets the default monitor;
         // replaceMethodMonitor can swap it later.
         if (methodMonitor == null) {
            methodMonitor = new SdkSimpleMethodMonitor();
        }
    }


    public SdkInitResult getmSuperSdkInitResult() {
        return mSuperSdkInitResult;
    }

    public void setmSuperSdkInitResult(SdkInitResult mSuperSdkInitResult) {
        this.mSuperSdkInitResult = mSuperSdkInitResult;
    }

    public SuperSdkListenerMgr getListenerMgr() {
        return this.mgr;
    }

    public void setListenerMgr(SuperSdkListenerMgr mgr) {
        this.mgr = mgr;
    }

    public WeakReference<Activity> getmContext() {
        return mContext;
    }

    public void setContext(WeakReference<Activity> context) {
        this.mContext = context;
    }

    public String getChannelAppId() {
        return channelAppId;
    }

    public void setChannelAppId(String channelAppId) {
        this.channelAppId = channelAppId;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getChannelSource() {
        return channelSource;
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }


    /**
     * When offline it only shows a toast and returns, so the listener gets no login callback at
     * all.
     */
    public void bindUserInfo(final String source, final String chlLoginJson) {
        if (!JUtils.isNetworkConnected()) {
            JUtils.toast("\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
            return;
        }
        // A null extinfo makes a successful callback use buildExtraInfo on the response data.
        bindUserInfo(source, chlLoginJson, null);
    }

    /**
     * 网络是否正常
     *
     *
     * @return 是否正常 ture 正常 false 不正常
     */
    public boolean isNetWorkAvaliable(){
        return  JUtils.isNetworkConnected();
    }

    /**
     * 添加通用登录扩展信息
     *
     * @param data 渠道参数
     * @return JSON
     */
    private String buildExtraInfo(SuperSdkLoginEntity.Data data){
        // Null or empty values become "", e.g. a null nickname, portrait p.png and gender 1 give
        // nick "", portrait p.png and gender "1", in no fixed key order.
        Map<String, String> json = new HashMap<String,String>();
        json.put("nick",TextUtils.isEmpty(data.getNickname()) ? "":data.getNickname());
        json.put("portrait",TextUtils.isEmpty(data.getPortrait()) ? "":data.getPortrait());
        json.put("gender", "" + data.getGender());
        return gson.toJson(json);
    }

    /**
     * Unlike the two-argument overload, this one does not check the network first.
     */
    public void bindUserInfo(final String source, final String chlLoginJson,final String extinfo) {
        String channelId = getChannelId();

        // The default channel always uses the fixed id YY instead of the configured alias.
        if(this instanceof DefaultChannelSdk){
            channelId = "YY";
        }

        final String sdkSource = getSDKSource();

        String extra = Report.getAdvId();

        // With no advert id, extra is passed on unchanged rather than formatted.
        if(!TextUtils.isEmpty(extra)){
            extra = String.format(advExtraFormat,extra);
        }
        // 生成登录校验地址
        String url = LoginHelper.buildLoginCheckUrl(SdkConst.getCurrentAppId(), channelId, source, chlLoginJson,
                sdkSource, extra);

        // 网络请求
        HttpRequestManager.getInstance().submitStringHttpRequest(url, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {

                if (TextUtils.isEmpty(response)) {
                    getListenerMgr().callBackLoginListener(
                            SdkConst.LOGIN_FAIL_CODE,
                            "\u767b\u5f55\u5931\u8d25 response is null");

                    ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_Network,
                            "\u5916\u90e8\u6e20\u9053SDKcheck\u7ed3\u679c\u5f02\u5e38:\u7ed3\u679c\u4e3a\u7a7a");
                } else {
                    try {
                        // A parse error, or any exception below, is reported and fails the
                        // login with code 101.
                        SuperSdkLoginEntity entity = gson.fromJson(response, SuperSdkLoginEntity.class);
                        // A status other than HTTP_SUCCESS_CODE fails with the server message
                        // appended.
                        if (entity.getStatus() == SdkConst.HTTP_SUCCESS_CODE) {
                            if (entity.getData() != null) {
                                SuperSdkLoginEntity.Data data = entity.getData();
                                // The ids are stored before any listener call, so a listener can
                                // read them through the getters.
                                Report.setUid(String.valueOf(data.getUid()));
                                ReportBean.getInstance().setUid("" + data.getUid());
                                setChannelUid(data.getTuid());
                                Report.setTuid(data.getTuid());
                                accountCredit = data.getCredit();
                                setExtend(data.getExtend());
                                gUid = data.getUid();

                                // Command 0 succeeds only with a non-empty sid. Command 1 succeeds
                                // and shows the login tip, and command 2 fails and shows it. Any
                                // other value, including 0 with an empty sid, fails without a
                                // toast.
                                if (data.getCommand() == 0 && !JUtils.empty(data.getSid())) {
                                    getListenerMgr().callBackLoginListener(
                                            SdkConst.SUCCESS_CODE,
                                            data.getSid(),
                                            "" + gUid,
                                            TextUtils.isEmpty(extinfo) ? buildExtraInfo(data):extinfo
                                    );
                                } else if (data.getCommand() == 1) {
                                    getListenerMgr().callBackLoginListener(
                                            SdkConst.SUCCESS_CODE,
                                            data.getSid(),
                                            "" + gUid,
                                            TextUtils.isEmpty(extinfo) ? buildExtraInfo(data):extinfo
                                    );
                                    JUtils.toast(data.getLoginTips());
                                } else if (data.getCommand() == 2) {
                                    getListenerMgr().callBackLoginListener(
                                            SdkConst.LOGIN_FAIL_CODE,
                                            data.getLoginTips());
                                    JUtils.toast(data.getLoginTips());
                                } else {
                                    getListenerMgr().callBackLoginListener(
                                            SdkConst.LOGIN_FAIL_CODE,
                                            data.getLoginTips());
                                }
                            } else {
                                getListenerMgr().callBackLoginListener(
                                        SdkConst.LOGIN_FAIL_CODE,
                                        "\u767b\u5f55\u5931\u8d25:data is null");
                            }
                        } else {
                            getListenerMgr().callBackLoginListener(
                                    SdkConst.LOGIN_FAIL_CODE,
                                    "\u767b\u5f55\u5931\u8d25:" + entity.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "\u767b\u5f55\u5931\u8d25:" + e.getMessage());
                        ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_Network,
                                "\u5916\u90e8\u6e20\u9053SDKcheck\u7ed3\u679c\u5f02\u5e38:" + (e == null ? "" : e.getMessage()));
                    }
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception error) {
                getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "\u767b\u5f55\u5931\u8d25\u7f51\u7edc\u5f02\u5e38");
                ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_Network,
                        "\u5916\u90e8\u6e20\u9053SDKcheck\u7f51\u7edc\u5f02\u5e38:" + (error == null ? "" : error.getMessage()));
            }
        });
        // This runs once the request has been submitted, whatever its result, so every attempt is
        // recorded.
        if( methodMonitor != null){
            methodMonitor.addmonitor(chlLoginJson);
        }
    }

    @Override
    public String getChannelId() {
        // Reads the gameAliasChannel value through JUtils from TModule.gMainContext.
        return JUtils.getApplicationMeta(TModule.gMainContext, "gameAliasChannel");
    }

    @Override
    public void openUserCenter(Activity activity) {

    }

    @Override
    public boolean needShowUserCenter(Activity activity) {
        return false;
    }

    @Override
    public boolean isShowForum(Activity activity) {
        return false;
    }

    @Override
    public void toForum(Activity activity) {

    }

    @Override
    public int getAdultStatus(Activity activity) {
        return 1;
    }

    @Override
    public boolean isSupportFcm(Activity activity) {
        return false;
    }

    @Override
    public void verifyAdult(Activity activity) {

    }
    @Override
    public void openCustomerServicePage(Activity activity) {

    }
    @Override
    public void checkBindPhone(Activity activity) {

    }
    @Override
    public void showBindPhoneView(Activity activity) {

    }

    @Override
    public boolean isSupportBindPhone(Activity activity) {
        return false;
    }
    @Override
    public boolean isSupportCustomerService(Activity activity) {
        return false;
    }

    /**
     * 获取方法监控的结果。
     * @hide
     */
     public boolean getMonitorResult(){
        // Returns false when the monitor has been replaced with null.
        return  methodMonitor != null ? methodMonitor.isMonitorWarn():false;
    }

    /**
     * 清除上次结果
     * @hide
     */
    public void clearMonitorState(){
        if( methodMonitor != null){
            methodMonitor.cleanMonitorState();
        }
    }
    /**
     * 替换方法监控。
     * @hide
     */
    public void replaceMethodMonitor(SdkMethodMoniInterface monitor){
        // Passing null turns off recording in bindUserInfo and makes getMonitorResult return
        // false.
        methodMonitor = monitor;
    }
    /**
     * Does nothing here; login goes through bindUserInfo.
     */
    @Deprecated
    @Override
    public void login(Activity activity) {

    }

}
