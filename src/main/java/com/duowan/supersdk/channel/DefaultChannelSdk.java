/*
 * Adapts the GameSDK client library to the AbsChannelSdk contract. Calls such as init, login, pay
 * and the lifecycle hooks go straight to GameSDK, and their outcomes come back asynchronously
 * through iResultNotifier, which turns each result category into a listener-manager callback. A
 * GameSDK login is not reported directly: selfChannelCheckdo first sends the session to a
 * login-check URL, and only the server's answer decides success or failure. Some GameSDK entry
 * points are looked up by reflection, so a missing method is caught and ignored or answered with a
 * default. Role and login details go to AntiPluginFac only when its class can be loaded.
 */
package com.duowan.supersdk.channel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.client.GameSDK;
import com.duowan.client.proxy.PayOrder;
import com.duowan.client.proxy.result.ExitResult;
import com.duowan.client.proxy.result.IResultNotifier;
import com.duowan.client.proxy.result.LoginResult;
import com.duowan.client.proxy.result.PayResult;
import com.duowan.client.proxy.result.ReportResult;
import com.duowan.client.proxy.result.Result;
import com.duowan.supersdk.app.TModule;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.entity.SdkInitResult;
import com.duowan.supersdk.entity.SdkPayOrder;
import com.duowan.supersdk.entity.SdkUserEntity;
import com.duowan.supersdk.entity.SuperSdkLoginEntity;
import com.duowan.supersdk.excpreport.ExceptionReport;
import com.duowan.supersdk.excpreport.report.ReportBean;
import com.duowan.supersdk.http.HttpRequestManager;
import com.duowan.supersdk.http.ResponseErrorListener;
import com.duowan.supersdk.http.ResponseListener;
import com.duowan.supersdk.report.Report;
import com.duowan.supersdk.util.JUtils;
import com.duowan.supersdk.util.LogUtil;
import com.duowan.supersdk.util.LoginHelper;
import com.duowan.supersdk.util.SdkConst;
import com.duowan.supersdk.util.UIUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DefaultChannelSdk extends AbsChannelSdk {
	/**
	 * Set as the channel source in init; selfChannelCheckdo reads the channel source back through
	 * getChannelSource when it builds the check URL.
	 */
	private static final String CHANNEL_SOURCE = "mgsdk";
	private static final Object TAG = DefaultChannelSdk.class;
    /**
     * Static cache of the channel id filled by getChannelId, shared by every instance for the life
     * of the process.
     */
    private static String gameChannel = "";
	/**
	 * Category 6 forwards only report results whose reportType equals this string.
	 */
	private static final String UNION_REPORT = "1";

	@Override
	public void init(final Activity activity, SdkInitInfo initInfo, SdkInitResult initResult) {
		setChannelSource(CHANNEL_SOURCE);
        // Without channel extra data from the init result GameSDK cannot be started, so the init
        // listener gets a failure and GameSDK.init is skipped; otherwise success or failure
        // arrives later as category 0 in iResultNotifier.
        if (initResult == null || initResult.getData() == null || initResult.getData().getChannelExtra() == null) {
            getListenerMgr().callBackInitListener(SdkConst.INIT_FAIL_CODE,"初始化参数获取失败");
        } else {
            GameSDK.init(activity, initInfo.appid, initResult.getData().getChannelExtra(), initInfo.oritentation, false, initInfo.debug, iResultNotifier);
        }
    }

    @Override
    public void login(Activity activity) {
        // Login is ignored until the listener manager reports init as done; the outcome arrives as
        // category 1 in iResultNotifier.
        if (getListenerMgr() == null || !getListenerMgr().isInit()) {
            return;
        }
        GameSDK.login();
    }

    @Override
    public void logout(Activity activity) {
        // The outcome arrives as category 2 in iResultNotifier.
        GameSDK.logout();
    }

    @Override
	public void pay(Activity activity, SdkPayOrder payOrderInfo) {
		// The product description joins item id and item name with a hyphen, e.g. item 1001 named
		// Gold gives "1001-Gold"; the outcome arrives as category 3.
		PayOrder order = PayOrder.create(payOrderInfo.orderId);
        order.proDesc(payOrderInfo.itemId + "-" + payOrderInfo.itemName).prodName(payOrderInfo.itemName).amount(payOrderInfo.amount).remark(payOrderInfo.remark).serverId(payOrderInfo.serverId).roleId(payOrderInfo.roleId).itemId(payOrderInfo.itemId).itemName(payOrderInfo.itemName);

        GameSDK.pay(order);

	}

    @Override
	public void exitGame(Activity activity) {
		// exitGame is reached by reflection; Class.getMethod throws rather than returning null
		// when the method is absent, so a missing method or any throw from the call ends in the
		// catch and the exit listener gets code 201 with an empty message.
		try {
			Class gameSdkClass = Class.forName("com.duowan.client.GameSDK");
			Method method = gameSdkClass.getMethod("exitGame", Activity.class);
			if (method != null) {
				method.invoke(null, activity);
			} else {
			    getListenerMgr().callBackExitListener(201, "");
            }
		} catch(Throwable e) {
			getListenerMgr().callBackExitListener(201, "");
		}
	}

    @Override
    public void onStart(Activity activity) {

	}

    @Override
	public void onResume(Activity activity) {
		GameSDK.onResume();
	}

    @Override
    public void onPause(Activity activity) {
		GameSDK.onPause();
	}

    @Override
	public void onStop(Activity activity) {

	}

    @Override
	public void onNewIntent(Activity activity, Intent intent) {

	}

    @Override
	public void onDestroy(Activity activity) {
        GameSDK.terminate(activity);
	}

    @Override
    public void changeOrientation(Activity activity, int currentOrientation) {
        // The orientation passed to GameSDK is read from the activity through UIUtils.
        GameSDK.changeOrientation(UIUtils.getScreenOrientation(activity));
    }

    @Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {

    }

    /**
     * Registered with GameSDK in init; each result is dispatched on its category to the matching
     * listener-manager callback, and a category outside 0 to 6 has no effect.
     */
    private IResultNotifier iResultNotifier = new IResultNotifier() {

        @Override
        public void onResult(final Result result) {
            // categories: 0 init, 1 login, 2 logout, 3 pay, 4 exit, 5 show plaza, 6 report value
            switch (result.category) {
                case 0:
                    if (result.success) {
                        getListenerMgr().callBackInitListener(SdkConst.SUCCESS_CODE, "");
                    } else {
                        getListenerMgr().callBackInitListener(SdkConst.INIT_FAIL_CODE, result.toString());
                    }
                    break;
                case 1:
                    if (result.success) {
                        // A successful login carries a LoginResult; nick, portrait and sex go into
                        // a JSON extra string, with a null nick or portrait replaced by "" and sex
                        // 1, for example, written as gender "1".
                        LoginResult loginResult = (LoginResult) result;
                        Map<String, String> json = new HashMap<>();
                        json.put("nick", loginResult.nick == null ? "" : loginResult.nick);
                        json.put("portrait", loginResult.portrait == null ? "" : loginResult.portrait);
                        json.put("gender", loginResult.sex + "");
                        String ext = gson.toJson(json);
                        // The GameSDK uid is set for reporting now; selfChannelCheckdo replaces
                        // the Report uid with the server's uid once the check succeeds.
                        Report.setUid(String.valueOf(loginResult.uid));
                        ReportBean.getInstance().setUid(loginResult.uid + "");

                        // Anti-plugin parameters are collected only when its class can be loaded,
                        // and the session id is sent as an md5 hash, not raw.
                        if (checkAntiClass()) {
                            AntiPluginFac.getInstance().addParam("gameId", TModule.getAppId());
                            AntiPluginFac.getInstance().addParam("userName", String.valueOf(loginResult.uid));
                            AntiPluginFac.getInstance().addParam("userCode", JUtils.md5(loginResult.sessionId));
                            AntiPluginFac.getInstance().addParam("channelId", getChannelId());
                        }

                        // The game is not told of the login yet; selfChannelCheckdo checks the
                        // session with the server and makes the final callback. A null or empty
                        // account is passed on as "".
                        selfChannelCheckdo(loginResult, TextUtils.isEmpty(loginResult.account) ? "" : loginResult.account, ext);
                    } else {
                        getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, result.reason);
                    }
                    break;
                case 2:
                    // Every logout result is reported as success, whatever its success flag.
                    getListenerMgr().callBackLogoutListener(SdkConst.SUCCESS_CODE, "");
                    break;
                case 3: {
                    // Success passes the order id to the pay listener; failure passes the result's
                    // string form.
                    PayResult payResult = (PayResult) result;
                    if (result.success) {
                        getListenerMgr().callBackPayListener(SdkConst.SUCCESS_CODE, payResult.orderId);
                    } else {
                        getListenerMgr().callBackPayListener(SdkConst.PAY_FAIL_CODE, result.toString());
                    }
                }
                    break;
                case 4: {
                    ExitResult exitResult = (ExitResult) result;
                    // When the exit is confirmed the whole process is killed and any exception
                    // from that is ignored; a declined exit makes no callback here.
                    if (exitResult.isExit) {
                        try {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } catch (Exception e) {

                        }
                    }
                }
                break;
                case 5: {
                    // Only a successful show-plaza result notifies the listener, always with 0;
                    // failures are dropped.
                    if (result.success) {
                        getListenerMgr().callbackShowPlazaListener(0);
                    }
                }
                break;
                case 6: {
                    ReportResult reportResult = (ReportResult) result;
                    // Only successful results of the UNION_REPORT type are logged and passed to
                    // Report; all others are ignored.
                    if (reportResult.success && TextUtils.equals(reportResult.reportType, DefaultChannelSdk.UNION_REPORT)) {
                        Log.e("report", "reportValue = " + reportResult.reportValue);
                        Report.report(reportResult.reportValue);
                    }
                }
                    break;
            }
        }

        @Override
        public void forceLogout() {

        }
    };

    /**
     * True only when com.yy.yp.Prc can be loaded; Class.forName throws instead of returning null
     * for a missing class, and the catch turns that into false. The check runs again on every
     * call.
     */
    private boolean checkAntiClass() {
        boolean hasAntiClass = false;
        try {
            if (Class.forName("com.yy.yp.Prc") != null) {
                hasAntiClass = true;
            } else {
                hasAntiClass = false;
            }
        } catch (Throwable ex) {
        }
        return hasAntiClass;
    }

    /**
     * Sends the GameSDK session to the login-check URL and turns the server's answer into the
     * final login callback. The channel id gets the "YY#" prefix, e.g. channel ABC gives "YY#ABC",
     * and the session id, portrait and uid travel as a JSON SdkUserEntity.
     */
    private void selfChannelCheckdo(LoginResult loginResult, String account, String extinfo) {
        String channelId = "YY#" + getChannelId();
        String insideChannel = getInsideSDKSource();
        SdkUserEntity data = new SdkUserEntity();
        data.setSid(loginResult.sessionId);
        data.setAvatar(loginResult.portrait);
        data.setGuid(loginResult.uid);
        String chJson = gson.toJson(data);
        String url = LoginHelper.buildLoginCheckUrl(SdkConst.getCurrentAppId(), channelId, getChannelSource(), chJson, insideChannel);
        HttpRequestManager.getInstance().submitStringHttpRequest(url, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // An empty or null body fails the login and is reported as a network
                        // exception.
                        if (TextUtils.isEmpty(response)) {
                            getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败 response is null");
                            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_Network, "自有渠道check结果异常:结果为空");
                        } else {
                            try {
                                SuperSdkLoginEntity entity = gson.fromJson(response, SuperSdkLoginEntity.class);
                                // On a success status the server's uid, channel uid, extend data
                                // and credit are stored before the command is read, so they are
                                // set even when the login is then refused.
                                if (entity.getStatus() == SdkConst.HTTP_SUCCESS_CODE) {
                                    if (entity.getData() != null) {
                                        SuperSdkLoginEntity.Data data = entity.getData();
                                        Report.setUid(String.valueOf(data.getUid()));
                                        setChannelUid(data.getTuid());
                                        setExtend(data.getExtend());
                                        accountCredit = data.getCredit();
                                        gUid = data.getUid();
                                        // Command 0 succeeds only with a non-empty session id, and
                                        // it is the server's session id that is passed on, not the
                                        // GameSDK one. Command 1 succeeds and also shows the login
                                        // tips. Command 2 fails with a toast. Any other command,
                                        // including 0 with an empty session id, fails without a
                                        // toast, with the tips as message.
                                        if (data.getCommand() == 0 && !JUtils.empty(data.getSid())) {
                                            getListenerMgr().callBackLoginListener(SdkConst.SUCCESS_CODE, data.getSid(), account,
                                                    extinfo);
                                        } else if (data.getCommand() == 1) {
                                            getListenerMgr().callBackLoginListener(SdkConst.SUCCESS_CODE, data.getSid(), account,
                                                    extinfo);
                                            JUtils.toast(data.getLoginTips());
                                        } else if (data.getCommand() == 2) {
                                            getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, data.getLoginTips());
                                            JUtils.toast(data.getLoginTips());

                                        } else {
                                            getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, data.getLoginTips());
                                        }

                                    } else {
                                        getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败:data is null");
                                    }
                                } else {
                                    getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败:" + entity.getMessage());
                                }
                            } catch (Exception e) {
                                // Any exception while parsing or reading the response, such as
                                // malformed JSON, fails the login and is reported as a network
                                // exception.
                                e.printStackTrace();
                                getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败:" + e.getMessage());
                                ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_Network, "自有渠道SDKcheck结果异常:" + ((e == null) ? "" : e.getMessage()));
                            }
                        }
                    }
                }
                , new ResponseErrorListener() {

                    @Override
                    public void onErrorResponse(Exception error) {
                        // A network error fails the login with a fixed message and is reported
                        // with the error's text when there is one.
                        getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败网络异常");
                        ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_Network, "自有渠道SDKcheck网络异常:" + ((error == null) ? "" : error.getMessage()));
                    }
                }
        );
    }

    @Override
	public void colGameData(Activity activity, SdkGameDataInfo data) {
		// Null data is ignored. Role creation and server entry both notify GameSDK and, when the
		// anti-plugin class loads and the init result's plug code is positive, pass role and
		// server details plus that code to AntiPluginFac and open it on the main context. Role
		// updates only notify GameSDK.
		if (data != null) {
			if (data.mAct == SdkGameDataInfo.GameDataAct.CREATE_ROLE) {
				GameSDK.onRoleCreate(data.mRoleId, data.mLevel, data.mServerId);
                if (checkAntiClass() && getmSuperSdkInitResult() != null && getmSuperSdkInitResult().getData().getPlugCode() > 0) {
                    AntiPluginFac.getInstance().addParam("roleId", data.mRoleId);
                    AntiPluginFac.getInstance().addParam("roleName", data.mRoleName);
                    AntiPluginFac.getInstance().addParam("serverId", data.mServerId);
                    AntiPluginFac.getInstance().addParam("serverName", data.mServerName);
                    AntiPluginFac.getInstance().addParam("onOff", getmSuperSdkInitResult().getData().getPlugCode());
                    AntiPluginFac.getInstance().openAntiPlugin(TModule.gMainContext);
                }
			} else if (data.mAct == SdkGameDataInfo.GameDataAct.ROLE_UPDATE) {
				// The same level value is passed in both level positions.
				GameSDK.onRoleLevelUp(data.mRoleId, data.mLevel, data.mLevel, data.mServerId);
			} else if (data.mAct == SdkGameDataInfo.GameDataAct.ENTRY_SERVER) {
				GameSDK.enterServer(data.mServerId, data.mRoleId, data.mLevel);
                if (checkAntiClass() && getmSuperSdkInitResult() != null && getmSuperSdkInitResult().getData().getPlugCode() > 0) {
                    AntiPluginFac.getInstance().addParam("roleId", data.mRoleId);
                    AntiPluginFac.getInstance().addParam("roleName", data.mRoleName);
                    AntiPluginFac.getInstance().addParam("serverId", data.mServerId);
                    AntiPluginFac.getInstance().addParam("serverName", data.mServerName);
                    AntiPluginFac.getInstance().addParam("onOff", getmSuperSdkInitResult().getData().getPlugCode());
                    AntiPluginFac.getInstance().openAntiPlugin(TModule.gMainContext);
                }
			}
		}
	}

    @Override
    public String getChannelId() {

        // The channel is read from the app only while the cache is empty, with "YY_TEST" as the
        // fallback when none is found; once the cache is filled, later calls return it without
        // reading again.
        if (TextUtils.isEmpty(gameChannel)) {
            gameChannel = JUtils.getChannelId(TModule.gMainContext);
            if (JUtils.empty(gameChannel)) {
                gameChannel = "YY_TEST";
            }
            LogUtil.info("dev", "super sdk channel from apk " + gameChannel);
        } else {
            LogUtil.info("dev", "super sdk channel from memory " + gameChannel);
        }
        return gameChannel;
    }

	@Override
	public String getChannelName() {
		return "yy游戏";
	}

	@Override
	public String getSDKSource() {
		// Chosen by channel id prefix, e.g. "YY_YY_ABC" gives "yy_ly" while the fallback "YY_TEST"
		// gives "yy_fx".
		if (getChannelId().startsWith("YY_YY_")) {
			return "yy_ly";
		}
		return "yy_fx";
	}

    /**
     * Prefers the inside channel that JUtils reads from a file; a null or empty result falls back
     * to getSDKSource.
     */
    public String getInsideSDKSource() {
        String insideChannel = JUtils.getInsideChannelFormFile(TModule.gMainContext);
        if (TextUtils.isEmpty(insideChannel)) {
            insideChannel = getSDKSource();
        }
        return insideChannel;
    }

    @Override
	public void openUserCenter(Activity activity) {
		// Reached by reflection, so a GameSDK without openCpUserCenter is tolerated: any throw,
		// including a missing method, is swallowed and nothing happens.
		try {
			Class gameSdkClass = Class.forName("com.duowan.client.GameSDK");
			Method method = gameSdkClass.getMethod("openCpUserCenter", Activity.class);
			if (method != null) {
				method.invoke(null, activity);
			}
		} catch(Throwable e) {
		}
	}

    @Override
    public boolean needShowUserCenter(Activity activity){
	    // The reflected result is parsed from its string form, so only text equal to "true" in any
	    // case gives true; a missing method, a throw or a null return, whose toString throws, all
	    // give false.
	    boolean showUserCenter = false;
        try{
            Class gameSdkClass = Class.forName("com.duowan.client.GameSDK");
            Method method = gameSdkClass.getMethod("hasShowCpUserCenter", Activity.class);
            if(method != null){
                Object object = method.invoke(null, activity);
                showUserCenter = Boolean.valueOf(object.toString());
            }
        }catch (Throwable e){
            showUserCenter = false;
        }
        return showUserCenter;
    }


    @Override
    public boolean isShowForum(Activity activity){
        // Same reflective lookup and string parsing as needShowUserCenter, against isShowForum.
        boolean result = false;
        try {
            Class gameSdkClass = Class.forName("com.duowan.client.GameSDK");
            Method method = gameSdkClass.getMethod("isShowForum", Activity.class);
            if (method != null){
                Object object = method.invoke(null, activity);
                result = Boolean.valueOf(object.toString());
            }
        }catch (Throwable e){
            result = false;
        }
        return result;
    }

    @Override
    public void toForum(Activity activity) {
        // Any throw, including a missing toForum method, is swallowed and nothing happens.
        try {
            Class gameSdkClass = Class.forName("com.duowan.client.GameSDK");
            Method method = gameSdkClass.getMethod("toForum",Activity.class);
            if (method != null) {
                method.invoke(null, activity);
            }
        } catch (Throwable e) {
        }
    }


    @Override
    public void login(Activity activity,boolean bForce) {
        // Same init guard as login(Activity). A forced call logs out of GameSDK instead of logging
        // in, calls clearMonitorState and reports the repeated call; the logout outcome still
        // arrives as category 2.
        if (getListenerMgr() == null || !getListenerMgr().isInit())
            return;

        if(bForce){
            GameSDK.logout();
            clearMonitorState();
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration,
                    getChannelName()+"渠道重复刷登录接口");
        }else{
            GameSDK.login();
        }
    }

    // this channel supports account switching
    @Override
    public boolean isSupportAccountSwitch(Activity activity){
        return true;
    }


}
