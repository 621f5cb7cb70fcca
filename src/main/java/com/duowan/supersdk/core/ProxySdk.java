/*
 * Acts as the single entry point a game calls, passing each call to a channel adapter loaded by
 * reflection and adding reporting around it. Application hooks run first through beforeAppAttach
 * and afterAppOnCreate. Then init picks the channel adapter and asks for any missing permissions,
 * and initThen sets up reporting before a network init request whose answer decides whether the
 * adapter's own init runs. A parallel update check stores an entity that later blocks login when
 * the update is forced. Many other public methods log a monitor line and pass through to the
 * adapter, returning fixed defaults when none is loaded, while a handler-driven heartbeat reports
 * once per interval until removed.
 */
package com.duowan.supersdk.core;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.supersdk.app.DeviceFinger;
import com.duowan.supersdk.app.MessageManager;
import com.duowan.supersdk.app.TModule;
import com.duowan.supersdk.channel.AbsChannelSdk;
import com.duowan.supersdk.channel.DefaultApplicationSdk;
import com.duowan.supersdk.channel.DefaultChannelSdk;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.entity.SdkInitNotice;
import com.duowan.supersdk.entity.SdkInitResult;
import com.duowan.supersdk.entity.SdkPayOrder;
import com.duowan.supersdk.entity.SdkUpdateEntity;
import com.duowan.supersdk.excpreport.ExceptionReport;
import com.duowan.supersdk.excpreport.report.ReportBean;
import com.duowan.supersdk.http.HttpRequestManager;
import com.duowan.supersdk.http.ResponseErrorListener;
import com.duowan.supersdk.http.ResponseListener;
import com.duowan.supersdk.permission.MPermission;
import com.duowan.supersdk.report.Report;
import com.duowan.supersdk.result.IResultListener;
import com.duowan.supersdk.ui.AbsSplashActivity;
import com.duowan.supersdk.ui.dialog.InitNoticeDialog;
import com.duowan.supersdk.ui.dialog.UpgradeDialog;
import com.duowan.supersdk.util.CheckUpdateHelper;
import com.duowan.supersdk.util.InitHelper;
import com.duowan.supersdk.util.JUtils;
import com.duowan.supersdk.util.LogUtil;
import com.duowan.supersdk.util.SdkConst;
import com.duowan.supersdk.util.SpConfig;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * SuperSdk接口类
 */
public class ProxySdk {

    /**
     * Log tag handed to LogUtil; it is the Class object itself, not a string.
     */
    private static Object TAG = ProxySdk.class;
    /**
     * Static, so Bugly crash reporting is set up at most once per process, even though both
     * afterAppOnCreate and init call initBuglyReport.
     */
    private static AtomicBoolean hasInitBugly = new AtomicBoolean(false);
    /**
     * Same once-per-process guard as hasInitBugly, for the exception reporter.
     */
    private static AtomicBoolean hasInitExcepReport = new AtomicBoolean(false);
    /**
     * Heartbeat period in milliseconds: 60000 ms is one report per minute.
     */
    private static long HEARTBEATINTERVAL = 60000;
    private static ProxySdk intance;
    /**
     * Channel adapter that receives nearly every call; null until init runs initThirdSdk. Most
     * pass-through methods check it, and pay, colGameData and onActivityResult use it directly.
     */
    private AbsChannelSdk mThirdSdk;
    /**
     * Weak reference, so the SDK does not keep the game's activity alive; callers must expect
     * get() to return null once the activity is collected.
     */
    private WeakReference<Activity> mContext;
    /**
     * Application-level hooks, resolved lazily by whichever of beforeAppAttach or afterAppOnCreate
     * runs first.
     */
    private SdkAppExtraInterface mAppExtra;
    private SuperSdkListenerMgr mListenMgr;
    /**
     * Kept between init and initThen, because a permission request can delay initThen until the
     * user has answered.
     */
    private SdkInitInfo sdkInitInfo;
    /**
     * Reports a heartbeat and then reposts itself, so one post to the handler starts a chain that
     * repeats every HEARTBEATINTERVAL until removeCallbacks is called.
     */
    private Runnable heartRunnable = new Runnable() {
        @Override
        public void run() {

            Report.reportHeart();

            MessageManager.getInstance().getHandler().postDelayed(heartRunnable, HEARTBEATINTERVAL);
        }
    };

    /**
     * 版本升级实体对象
     */
    private SdkUpdateEntity updateEntity = null;

    private ProxySdk() {

    }

    /**
     * 创建单例
     */
    public static synchronized ProxySdk createIntance() {
        // Lazy singleton; the synchronized method keeps two threads from each creating an
        // instance.
        if (intance == null) {
            intance = new ProxySdk();
        }
        return intance;
    }

    /**
     * Permissions checked at init; any that are not granted are requested before initThen runs.
     */
    String[] checkPermissions = new String[]{
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Static so the host activity can forward its permission callback without holding the
     * instance; MPermission matches the request code it used.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        MPermission.requestResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * 获取上下文
     */
    public Context getContext() {
        // Valid only after init has set mContext; before that mContext is null and this call
        // throws.
        return mContext.get();
    }

    /**
     * 初始化渠道Application接口
     *
     * @param context
     */
    private void initApplicationInte(Context context) {
        /** 渠道sdk的appInte */
        try {
            // 动态加载类
            Class channelConfig = Class.forName("com.duowan.supersdk.channel.ChannelConfig");
            // 反射成员变量
            Field field_app = channelConfig.getField("App_Config");
            // 获取字符串值
            String property_value = String.valueOf(field_app.get(channelConfig));
            // String.valueOf never returns null, so this branch is always taken; a null field
            // becomes the text "null", whose class lookup throws and lands in the fallback below.
            if (property_value != null) {
                // 反射第三方applicationsdk
                Class<?> channelAppClass = Class.forName(property_value);
                // newInstance needs a public no-argument constructor; without one an exception is
                // thrown and the default hooks are used.
                Object channelAppsdk = channelAppClass.newInstance();
                if (channelAppsdk instanceof SdkAppExtraInterface) {
                    mAppExtra = (SdkAppExtraInterface) channelAppsdk;
                } else {
                    mAppExtra = new DefaultApplicationSdk();
                }
            }
        } catch (Exception e) {
            // 没有提供渠道时，加载默认接口的实现
            e.printStackTrace();
            // Any reflection failure, such as a missing ChannelConfig or field, falls back to the
            // default application hooks, as does a class of another type above.
            mAppExtra = new DefaultApplicationSdk();
        }
        LogUtil.debug(TAG, "thirdApplication:" + (mAppExtra == null));
    }

    /**
     * 创建渠道SDK适配实例
     *
     * @param context
     */
    @SuppressWarnings("rawtypes")
    private void initThirdSdk(Context context) {

        // 是否第三方不为空,第三方为空说明未初始化第三方,初始化之
        if (mThirdSdk == null) {
            // 获取第三方渠道适配类名
            String result = JUtils.getApplicationMeta(context, "THIRD_SDK_ADAPTER");
            // The adapter class name comes from the application's manifest meta-data key
            // THIRD_SDK_ADAPTER; a missing or empty value selects the default channel without any
            // reflection.
            if (JUtils.empty(result)) {
                mThirdSdk = new DefaultChannelSdk();
            } else {
                try {
                    // 动态加载类
                    Class<?> thirdClass = Class.forName(result);
                    // Instantiation by reflection needs a public no-argument constructor; failures
                    // are only printed, and the null check below picks the default.
                    Object third = thirdClass.newInstance();
                    if (third instanceof AbsChannelSdk) {
                        mThirdSdk = (AbsChannelSdk) third;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A class that can't be loaded, or of another type, falls back to the default channel.
                if (mThirdSdk == null) {
                    mThirdSdk = new DefaultChannelSdk();
                }
            }
            // After this log a new listener manager is created and wired into the adapter; this
            // happens only on the first load, so mListenMgr and mThirdSdk are set together and
            // neither is null afterwards.
            LogUtil.debug(TAG, "thirdSDk:" + (mThirdSdk == null));
            // 初始化监听类，用来接收第三方结果回调
            mListenMgr = new SuperSdkListenerMgr();
            // 监听回调
            mThirdSdk.setListenerMgr(mListenMgr);
        }

    }


    /**
     * Runs the server-side init for the chosen channel. Network requests are asynchronous, so this
     * method returns before either the update check or the init request answers, and the init
     * listener learns the outcome later through mListenMgr.
     */
    private void superSdkInit(final Activity activity, final SdkInitInfo info) {
        // With no network, init fails at once and neither the update check nor the install report
        // runs.
        if (!JUtils.isNetworkConnected(activity)) {
            // 当前网络不可用
            mListenMgr.callBackInitListener(SdkConst.INIT_FAIL_CODE, "网络不可用，请检查网络连接");
            JUtils.toast("网络不可用，请检查网络连接");
        } else {
            String mChannelId = mThirdSdk.getChannelId();

            // The reporter gets the adapter's raw channel id, before the mapping below rewrites it
            // for the server.
            ReportBean.getInstance().setChannel(mChannelId);

            // Channel id mapping for the server: the default adapter always maps to "YY", and an
            // id starting with "yy_" in any case maps to "YY" as well, e.g. "YY_abc" gives "YY"
            // while "abc" stays as it is.
            if (mThirdSdk instanceof DefaultChannelSdk) {
                mChannelId = "YY";
            } else {
                if (mChannelId.toLowerCase().startsWith("yy_")) {
                    mChannelId = "YY";
                }
            }

            ReportBean.getInstance().setGameId(info.appid);


            // The update check runs in parallel with the init request below; its result is stored
            // in updateEntity and later read by login.
            checkVersionUpdate(info.appid, mChannelId, mContext.get().getPackageName());

            // The init URL is built from the game's init info and the mapped channel id, not the
            // raw one.
            String url = InitHelper.buildInitUrl(info, mChannelId);

            Log.e("AbsChannelSdk", "superSdkInit: " + url);
            HttpRequestManager.getInstance().submitStringHttpRequest(url,
                    new ResponseListener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // An empty body counts as a failure and is also sent to the exception
                            // reporter.
                            if (JUtils.empty(response)) {
                                mListenMgr.callBackInitListener(SdkConst.INIT_FAIL_CODE, "初始化失败");
                                ExceptionReport.normalExpReport(
                                        ExceptionReport.ExceptionType.Excep_Network,
                                        "融合SDK初始化结果异常:结果为空");
                                return;
                            }
                            // A body that Gson cannot parse leaves superInit null, which the check
                            // below turns into an init failure.
                            SdkInitResult superInit = null;
                            try {
                                superInit = new Gson().fromJson(response, SdkInitResult.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ExceptionReport
                                        .normalExpReport(ExceptionReport.ExceptionType.Excep_Network,
                                                "融合SDK初始化结果异常:" + response);
                            }

                            // 初始化失败
                            if (superInit == null) {
                                mListenMgr.callBackInitListener(SdkConst.INIT_FAIL_CODE, "初始化失败:接口异常");
                                return;
                            }
                            // The status compared here is the status field inside the JSON body,
                            // not the HTTP response code; 200 means the server accepted the init.
                            if (superInit.getStatus() == HttpURLConnection.HTTP_OK) {

                                if (superInit.getData() != null) {
                                    if (superInit.getData().getOpen()) {
                                        // Three conditions must hold before the channel's own init
                                        // runs: data present, the open flag set, and no notice to
                                        // show. When a notice is shown, no init callback is sent
                                        // from here.
                                        if (isAllowLogin(activity, superInit.getData().getNotice())) {
                                            // 联网显示,第三方初始化
                                            mThirdSdk.setmSuperSdkInitResult(superInit);
                                            // The result is stored on the adapter before its init
                                            // so that later calls such as pay and getChannelCode
                                            // can read it through getmSuperSdkInitResult.
                                            mThirdSdk.init(activity, info, superInit);
                                        }
                                    } else {
                                        //关闭状态
                                        mListenMgr.callBackInitListener(SdkConst.INIT_FAIL_CODE, "初始化失败:[" + superInit.getData().getCloseTips() + "]");
                                    }
                                } else {
                                    mListenMgr.callBackInitListener(SdkConst.INIT_FAIL_CODE, "初始化失败:[ data is null ]");
                                }
                            } else {
                                // 未成功联网显示失败登录，直接跳回游戏
                                mListenMgr.callBackInitListener(SdkConst.INIT_FAIL_CODE, "初始化失败:[" + superInit.getMessage() + "]");
                            }

                        }
                    },
                    new ResponseErrorListener() {

                        @Override
                        public void onErrorResponse(Exception error) {
                            mListenMgr.callBackInitListener(SdkConst.INIT_FAIL_CODE, "初始化失败" + (error == null ? "" : error.getMessage()));
                            ExceptionReport.normalExpReport(
                                    ExceptionReport.ExceptionType.Excep_Network,
                                    "融合sdk初始化网络异常:" + (error == null ? "" : error
                                            .getMessage()));
                        }
                    });

            // 每个版本只上报一次安装事件
            String key = DeviceFinger.getDeviceFinger().version + "_install";


            // Preferences keep strings, so the flag is stored as "true" and read back with
            // parseBoolean; the key carries the device-finger version, so each version reports
            // install once, e.g. version 5 uses key "5_install".
            if (!Boolean.parseBoolean(SpConfig.getString(key, "false"))) {
                Report.report(Report.REPORT_EVENT_INSTALL);
                SpConfig.putString(key, "true");
            }

            // Runs right after the request is submitted, not after the response has arrived.
            ExceptionReport.crashReport();
        }
    }

    /**
     * 检测版本升级
     *
     * @param appId
     * @param pid
     * @param packageName
     */
    private void checkVersionUpdate(String appId, String pid, String packageName) {
        // Asks the update service whether this app id, mapped channel id and package name need an
        // upgrade, and shows the upgrade dialog when the answer is positive. Network errors are
        // ignored, so a failed check never blocks login.
        HttpRequestManager.getInstance().submitStringHttpRequest(
                CheckUpdateHelper.buildCheckUpdateUrl(appId, pid, packageName),
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (JUtils.empty(response)) {
                            return;
                        }
                        try {
                            // A parse failure leaves updateEntity at its earlier value, which is
                            // null on the first check.
                            updateEntity = new Gson().fromJson(response, SdkUpdateEntity.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_Network, "融合SDK升级结果异常:" + response);
                        }

                        // Without data there is nothing to show, and login treats the missing data
                        // as no update.
                        if (updateEntity == null || updateEntity.getData() == null) {
                            return;
                        }


                        // As with init, the status is the field in the JSON body; the dialog needs
                        // a live activity, so it is skipped if the weak reference has been
                        // cleared.
                        if (updateEntity.getStatus() == HttpURLConnection.HTTP_OK) {
                            if (mContext != null && mContext.get() != null) {
                                new UpgradeDialog(mContext.get()).setUpdateEntity(updateEntity).show();

                            }
                        }
                    }
                },
                new ResponseErrorListener() {

                    @Override
                    public void onErrorResponse(Exception error) {
                    }
                });
    }

    /**
     * 是否允许登录 <br/>
     * 有公告时弹出公告并拦截登录
     *
     * @param activity
     * @param notice
     */
    private boolean isAllowLogin(final Activity activity, final SdkInitNotice notice) {

        // Decides whether init may go on: a notice with both a title and content blocks it and is
        // shown to the user, while a missing notice or a missing title or content lets it through.
        try {
            if (notice == null || notice.getTitle() == null || notice.getContent() == null) {
                return true;
            }

            // The response callback may not run on the main thread, so the dialog is posted to the
            // activity's UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new InitNoticeDialog(activity).setTitle(notice.getTitle())
                            .setContent(notice.getContent()).show();
                }
            });
            // False is returned at once, before the dialog has actually appeared.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if scheduling the dialog throws; init then goes on as if there were no
        // notice.
        return true;
    }

    /**
     * Removing before posting means a repeated call restarts the one-minute countdown instead of
     * starting a second parallel heartbeat chain.
     */
    public void reportHeart() {
        if (heartRunnable != null) {
            MessageManager.getInstance().getHandler().removeCallbacks(heartRunnable);

            MessageManager.getInstance().getHandler().postDelayed(heartRunnable, HEARTBEATINTERVAL);

        }
    }

    /**
     * Stops the heartbeat chain; a later reportHeart starts it again.
     */
    public void removeHeart() {
        if (heartRunnable != null) {
            MessageManager.getInstance().getHandler().removeCallbacks(heartRunnable);
        }
    }

    /**
     * 所有接口声明周期放法
     */
    // 第一步
    public void beforeAppAttach(Context attachBaseContext) {
        // Either application hook may be the first call, so each one resolves mAppExtra if it has
        // not been resolved yet.
        if (mAppExtra == null) {
            // 初始化接口
            initApplicationInte(attachBaseContext);
        }

        addMonitorLog("method_beforeAppAttach");
        // mAppExtra is non-null here, because initApplicationInte assigns the default hooks on any
        // failure.
        mAppExtra.beforeAppAttach(attachBaseContext);
    }

    // 第二步
    public void afterAppOnCreate(Context application) {

        if (mAppExtra == null) {
            // 初始化接口
            initApplicationInte(application);

        }
        addMonitorLog("method_afterAppOnCreate");

        // The channel file is saved before the channel's application hook runs.
        JUtils.saveChannelFile(application);

        mAppExtra.afterAppOnCreate(application);

        // Both reporters are started here and again in init; the static flags make the second
        // calls do nothing, so whichever comes first wins.
        initBuglyReport(application);
        initExcepReprot(application);
    }

    /**
     * 初始化SDK
     */
    public void init(Activity activity, SdkInitInfo initInfo, IResultListener mResultListener) {
        // Entry point for the game's init. The order matters: the adapter and listener manager
        // must exist before the context and result listener are handed over, and initThen runs
        // either now or after the permission request.
        addMonitorLog("method_initSDK");
        // 赋值参数
        TModule.setSdkInitInfo(initInfo);

        // Both reporters use the application context, so they do not hold on to the activity.
        initBuglyReport(activity.getApplicationContext());
        initExcepReprot(activity.getApplicationContext());

        // 是否第三方不为空,第三方为空说明未初始化第三方,初始化之
        if (mThirdSdk == null) {
            // The adapter is loaded only once; a second init reuses it together with its listener
            // manager, and only the context and listener are replaced below.
            initThirdSdk(activity);
        }

        // 初始化上下文
        mContext = new WeakReference<Activity>(activity);
        // 传递上下文给第三方
        mThirdSdk.setContext(mContext);
        // 设置监听器
        mListenMgr.setResultListener(mResultListener);

        // Only logs whether a splash activity was used; it does not change the init flow.
        if (AbsSplashActivity.hasUserFlash()) {
            addMonitorLog("useFlashSDK");
        }
        sdkInitInfo = initInfo;

        // Null or empty means every permission is already granted, or the system is below API 23,
        // where no runtime check is made.
        String[] needPermissions = checkPermission(activity);

        // When permissions are missing, init pauses here; the request goes through MPermission
        // with the basic permission request code, and initThen is not called on this path.
        if (needPermissions != null && needPermissions.length > 0) {
            MPermission.with(activity).addRequestCode(SdkConst.BASIC_PERMISSION_REQUEST_CODE).permissions(needPermissions).request();
        } else {
            // The true flag tells initThen the permissions were granted, so no denial is reported.
            initThen(activity, true);
        }
    }


    /**
     * Collects the permissions from checkPermissions that are not granted. Below Android M nothing
     * is checked, so the method returns null there.
     */
    private String[] checkPermission(Activity activity) {
        ArrayList<String> mTempPermission = new ArrayList<>(1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String per : checkPermissions) {
                if (activity.checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                    mTempPermission.add(per);
                }
            }
        }

        // Returns null rather than an empty array when nothing is missing, which is why init
        // checks for both.
        String[] needPermissions = null;
        if (mTempPermission.size() > 0) {
            needPermissions = new String[mTempPermission.size()];
            mTempPermission.toArray(needPermissions);
        }

        return needPermissions;
    }

    /**
     * Second half of init, reached directly or once the permission request has finished. A denial
     * is only reported; init still goes on, so the channel and server must cope without those
     * permissions.
     */
    public void initThen(Activity activity, boolean isPermissed) {

        if (!isPermissed) {
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "用户拒绝授权");
        }

        // 初始化模型参数
        TModule.setApplication(activity.getApplication());
        // Reporting is set up here, after TModule has the application, with the app id, the
        // channel id, the advertiser id from file and the SDK source; superSdkInit then reports
        // install using this setup.
        Report.init(TModule.gMainContext);
        Report.setAppId(TModule.getAppId());
        Report.setResouce(mThirdSdk.getChannelId());
        Report.setAdvId(JUtils.getAdvertidFromFile(TModule.gMainContext));


        String sdksource = "";
        // The default adapter reports its inside source instead of the generic getSDKSource value.
        if (mThirdSdk instanceof DefaultChannelSdk) {
            sdksource = ((DefaultChannelSdk) mThirdSdk).getInsideSDKSource();
        } else {
            sdksource = mThirdSdk.getSDKSource();
        }

        // superSdkInit uses the init info stored by init, not a value passed into this method.
        Report.setSdkSource(sdksource);
        // 初始化
        superSdkInit(activity, sdkInitInfo);
    }


    /**
     * 登录
     */
    public void login(Activity activity) {
        // Login is blocked without any callback when the stored update result says the update is
        // forced; no stored result, or one without data, allows login.
        addMonitorLog("method_loginSDK");

        // 需要强制升级时不允许登录
        if (updateEntity == null || updateEntity.getData() == null) {
            // 不升级直接登录
        } else if (updateEntity.getData().isForce()) {
            return;
        }
        // Before the channel login, a logging-in event is reported; the adapter supplies its own
        // monitor result listener for the login.
        if (mThirdSdk != null) {
            Report.report(Report.REPORT_EVENT_LOGINING);
            mThirdSdk.login(activity, mThirdSdk.getMonitorResult());
        } else {
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化就调用login接口");
        }

    }

    /**
     * 支付接口
     */
    public void pay(Activity activity, SdkPayOrder orderInfo) {
        // Here mThirdSdk must already exist, so pay is only valid after init. The server's
        // recharge switch is read from the stored init result.
        SdkInitResult sdkInitResult = mThirdSdk.getmSuperSdkInitResult();
        if (sdkInitResult != null && sdkInitResult.getData() != null) {
            // When the server has turned recharge off, the payment is not started and only a toast
            // is shown, using the server's tips or a default text when they are empty.
            if (sdkInitResult.getData().isRecharge()) {
                addMonitorLog("method_paySDK");
                mThirdSdk.pay(activity, orderInfo);
            } else {
                // 未开启充值
                String rechargeTips = sdkInitResult.getData().getRechargeTips();

                if (TextUtils.isEmpty(rechargeTips)) {
                    rechargeTips = "充值被关闭";
                }

                JUtils.toast(rechargeTips);
            }
        } else {
            // With no stored init result, for example before the server has answered, payment goes
            // straight to the adapter without the recharge check.
            addMonitorLog("method_paySDK");
            mThirdSdk.pay(activity, orderInfo);
        }

    }


    /**
     * 游戏自己退出游戏
     */
    public void exitGame(Activity activity) {
        addMonitorLog("method_exitSDK");

        // Only after a successful init does the channel's own exit flow run; otherwise the exit
        // listener gets code 201 at once. If init never ran, mListenMgr is null and nothing
        // happens.
        if (mListenMgr != null && mListenMgr.isInit()) {
            // 直接执行第三方的退出流程
            mThirdSdk.exitGame(activity);
        } else if (mListenMgr != null) {
            mListenMgr.callBackExitListener(201, "游戏自己退出");
        }

    }

    /**
     * SDK注销登录
     */
    public void logout(Activity activity) {
        addMonitorLog("method_logoutSDK");
        if (mThirdSdk != null) {

            mThirdSdk.logout(activity);
        }else {
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化就调用logout接口");
        }


    }

    /**
     * 采集数据
     *
     * @param activity
     */
    public void colGameData(Activity activity, SdkGameDataInfo info) {
        // A null info does nothing at all, so not even the channel sees it.
        if (info == null) {
            return;
        }

        // The game info used by the reporter is refreshed before any event is reported, so each
        // event carries the new role data.
        Report.freshGameInfo(info);

        // Each known action sends its own report event; the role-update event also carries the
        // level. Any other action is only forwarded to the channel.
        if (info.mAct == SdkGameDataInfo.GameDataAct.CREATE_ROLE) {
            Report.report(Report.REPORT_EVENT_CREATEROLE);
            addMonitorLog("method_createRoleSDK");
        } else if (info.mAct == SdkGameDataInfo.GameDataAct.ROLE_UPDATE) {
            addMonitorLog("method_roleLevelUpdateSDK");
            Report.report(Report.REPORT_EVENT_ROLEUPDATE, info.mLevel);
        } else if (info.mAct == SdkGameDataInfo.GameDataAct.ENTRY_SERVER) {
            addMonitorLog("method_enterServerSDK");
            Report.report(Report.REPORT_EVENT_ENTRYSERVER);
        } else if (info.mAct == SdkGameDataInfo.GameDataAct.CREATEROLE_SCENE) {
            Report.report(Report.REPORT_EVENT_ONSCENE, "createrolescene");
            addMonitorLog("method_showCreateRoleSceneSDK");
        } else if (info.mAct == SdkGameDataInfo.GameDataAct.GAMEFIRST_SCENE) {
            Report.report(Report.REPORT_EVENT_ONSCENE, "firstscene");
            addMonitorLog("method_showGameFirstSceneSDK");
        }

        // Every non-null info reaches the adapter, whatever its action, so mThirdSdk must be set
        // by init.
        mThirdSdk.colGameData(activity, info);

    }

    /**
     * onStart的调用
     */
    public void onStart(Activity activity) {
        // A missing adapter is sent to the exception reporter, whose message text names onresume
        // even though this is onStart.
        addMonitorLog("method_onStartSDK");
        if (mThirdSdk != null) {
            mThirdSdk.onStart(activity);
        }else {
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化就调用onresume接口");
        }
    }

    /**
     * onResume的调用
     */
    public void onResume(Activity activity) {
        addMonitorLog("method_onResumeSDK");
        if (mThirdSdk != null) {
            mThirdSdk.onResume(activity);
        }else {
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化就调用onresume接口");
        }

    }

    /**
     * onPause的调用
     */
    public void onPause(Activity activity) {
        addMonitorLog("method_onPauseSDK");
        if (mThirdSdk != null) {
            mThirdSdk.onPause(activity);
        }else {
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化就调用onPause接口");
        }

    }

    /**
     * 横竖屏切换
     *
     * @param activity
     * @param screenOrientation
     */
    public void changeOrientation(Activity activity, int screenOrientation) {
        addMonitorLog("method_changeOrientationSDK=====" + screenOrientation);
        if (mThirdSdk != null) {
            mThirdSdk.changeOrientation(activity, screenOrientation);
        }
    }

    /**
     * onStop的调用
     */
    public void onStop(Activity activity) {
        // The channel's onStop runs first, and then the background check is scheduled.
        addMonitorLog("method_onStopSDK");
        if (mThirdSdk != null) {
            mThirdSdk.onStop(activity);
        }
        // The 500 ms delay gives the system time to update process importance after the activity
        // stops; the runnable keeps a strong reference to the activity until it runs.
        MessageManager.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkGoDesktop(activity);
            }
        }, 500);
    }

    /**
     * Reports a go-to-desktop event when this app's process has moved to the background after
     * onStop.
     */
    private void checkGoDesktop(Activity acitivity) {
        // 本应用进程已转入后台时上报回到桌面事件
        if (acitivity == null) {
            return;
        }
        ActivityManager am = (ActivityManager) acitivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes for the one whose name equals the package name, which is the
        // app's default process.
        List<RunningAppProcessInfo> apps = am.getRunningAppProcesses();
        if (apps != null) {
            for (RunningAppProcessInfo app : apps) {
                if (app.processName.equals(acitivity.getPackageName())) {
                    // Only the background importance level counts; other levels, such as visible
                    // or service, report nothing.
                    if (app.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                        Report.report(Report.REPORT_EVENT_GODESKTOP);
                    }
                    // The scan stops at the first matching process, whether or not it reported.
                    break;
                }
            }
        }
    }

    /**
     * onNewIntent的调用
     *
     * @param activity
     * @param intent
     */
    public void onNewIntent(Activity activity, Intent intent) {
        addMonitorLog("method_onNewIntentSDK");
        if (mThirdSdk != null) {
            mThirdSdk.onNewIntent(activity, intent);
        }
    }

    /**
     * onDestroy的调用
     */
    public void onDestroy(Activity activity) {
        addMonitorLog("method_onDestroySDK");
        // Observers are cleared before the channel's onDestroy runs.
        MessageManager.getInstance().deleteAllOberver();
        if (mThirdSdk != null) {
            mThirdSdk.onDestroy(activity);
        }
        // Stops the heartbeat so the handler does not keep reporting after the activity is
        // destroyed.
        try {
            MessageManager.getInstance().getHandler().removeCallbacks(heartRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * onRestart的调用
     */
    public void onRestart(Activity activity) {
        addMonitorLog("method_onRestartSDK");
        if (mThirdSdk != null) {
            mThirdSdk.onRestart(activity);
        }
    }

    /***
     * onActivityResult的调用 <br/>
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        addMonitorLog("method_onActivityResultSDK");
        mThirdSdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * With no adapter loaded, the fixed source "yy_fx" is returned.
     */
    public String getSdkSource(Activity activity) {

        if (mThirdSdk != null) {
            return mThirdSdk.getSDKSource();
        }
        return "yy_fx";
    }

    /**
     * Reads the channel extra text from the stored init result as JSON and returns its
     * channelCode, e.g. {"channelCode":"abc"} gives "abc". No init result, a missing field or text
     * that is not JSON all give "".
     */
    private String getCompatSdkSource(Activity activity) {
        String result = "";
        try {
            if (mThirdSdk != null) {
                String channelExtra = mThirdSdk.getmSuperSdkInitResult().getData().getChannelExtra();

                JSONObject extraJson = new JSONObject(channelExtra);

                result = extraJson.optString("channelCode", "");
            }
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * 打开用户中心
     *
     * @param activity
     */
    public void openUserCenter(Activity activity) {
        addMonitorLog("method_openUserCenterSDK");
        if (mThirdSdk != null) {
            mThirdSdk.openUserCenter(activity);
        }
    }

    /**
     * 是否支持用户中心
     *
     * @param activity
     */
    public boolean needShowUserCenter(Activity activity) {
        boolean result = false;
        if (mThirdSdk != null) {
            result = mThirdSdk.needShowUserCenter(activity);
        }
        return result;
    }


    /**
     * 是否支持论坛
     *
     * @param activity
     */
    public boolean isShowForum(Activity activity) {
        boolean result = false;
        if (mThirdSdk != null) {
            result = mThirdSdk.isShowForum(activity);
        }
        return result;
    }

    /**
     * 进入论坛
     *
     * @param activity
     */
    public void toForum(Activity activity) {
        addMonitorLog("method_toForum");
        if (mThirdSdk != null) {
            mThirdSdk.toForum(activity);
        }
    }

    /**
     * 是否支持账号切换
     *
     * @param activity
     */
    public boolean isSupportAccountSwitch(Activity activity) {
        boolean result = false;
        if (mThirdSdk != null) {
            result = mThirdSdk.isSupportAccountSwitch(activity);
        }
        return result;
    }

    public int getAdultStatus(Activity activity) {
        // With no adapter loaded, the status is 1.
        int result = 1;
        if (mThirdSdk != null) {
            result = mThirdSdk.getAdultStatus(activity);
        }
        return result;
    }

    public boolean isSupportFcm(Activity activity) {
        boolean result = false;
        if (mThirdSdk != null) {
            result = mThirdSdk.isSupportFcm(activity);
        }
        return result;
    }

    public void verifyAdult(Activity activity) {
        if (mThirdSdk != null) {
            mThirdSdk.verifyAdult(activity);
        }
    }

    /**
     * 是否支持客服
     *
     * @param activity
     */
    public boolean isSupportCustomerService(Activity activity) {
        boolean result = false;
        if (mThirdSdk != null) {
            result = mThirdSdk.isSupportCustomerService(activity);
        }
        return result;
    }

    /**
     * 打开客服界面
     *
     * @param activity
     */
    public void openCustomerServicePage(Activity activity) {
        if (mThirdSdk != null) {
            mThirdSdk.openCustomerServicePage(activity);
        }
    }

    public void checkBindPhone(Activity activity) {
        if (mThirdSdk != null) {
            mThirdSdk.checkBindPhone(activity);
        }
    }

    public void showBindPhoneView(Activity activity) {
        if (mThirdSdk != null) {
            mThirdSdk.showBindPhoneView(activity);
        }
    }

    public boolean isSupportBindPhone(Activity activity) {
        boolean result = false;
        if (mThirdSdk != null) {
            result = mThirdSdk.isSupportBindPhone(activity);
        }
        return result;
    }

    /**
     * 输出接口调用监控日志
     *
     * @param method
     */
    private void addMonitorLog(String method) {
        // Every monitor line is written at info level with tag SDK_MONITOR, so the call sequence
        // can be followed in logcat.
        Log.i("SDK_MONITOR", method);
    }


    private void initBuglyReport(Context context) {
        // getAndSet flips the flag and returns its old value in one atomic step, so only the first
        // caller, even across threads, sets up Bugly.
        if (!hasInitBugly.getAndSet(true)) {

            addMonitorLog("method_InitBugly");

            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);

            strategy.setAppChannel(JUtils.getChannelId(context));
            strategy.setAppVersion(JUtils.getVersionName(context));
            strategy.setAppPackageName(context.getPackageName());

            // The Bugly key is read from the manifest meta-data key gameBuglyKey; when it is
            // absent or empty, the literal key in the call below is used.
            String appkey = null;
            try {
                appkey = JUtils.getApplicationMeta(context,"gameBuglyKey");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The last boolean turns Bugly's debug mode off.
            CrashReport.initCrashReport(context.getApplicationContext(), TextUtils.isEmpty(appkey) ? "YOUR_BUGLY_APP_ID" : appkey, false, strategy);
        }
    }

    private void initExcepReprot(Context context) {
        // Same atomic first-caller guard as initBuglyReport.
        if (!hasInitExcepReport.getAndSet(true)) {
            addMonitorLog("method_InitExcepReport");
            ExceptionReport.initEnv(context.getApplicationContext(), "sdkexception");
        }
    }

    /**
     * Returns the whole channel extra text from the stored init result, not a single code. It is
     * "{}" with no adapter or no stored result, and null when the result has no extra text.
     */
    public String getChannelCode() {
        String channelExtra = "{}";
        try {
            if (mThirdSdk != null) {
                channelExtra = mThirdSdk.getmSuperSdkInitResult().getData().getChannelExtra();
            }
        } catch (Exception e) {
        }
        return channelExtra;
    }
}
