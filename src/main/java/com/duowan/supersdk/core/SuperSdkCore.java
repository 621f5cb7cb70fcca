/*
 * Singleton facade that the game calls for SDK startup, login, payment, exit and activity
 * lifecycle events, forwarding most of them to a channel adapter (AbsChannelSdk) and application
 * hooks to an SdkAppExtraInterface, both chosen by reflection. Startup runs in a fixed order:
 * initSDK sets globals, crash reporting and the channel adapter, then either requests missing
 * permissions or calls afterPermissionCheck directly. afterPermissionCheck configures ReportFacade
 * and calls requestInit, which fetches the server init config over HTTP. The parsed SdkInitResult
 * is stored on the adapter, gates the adapter's own init, and is later read by pay and
 * getChannelCode. channelSdk and listenerMgr are created together, and a self-reposting heartbeat
 * runs on the MessageCenter handler.
 */
package com.duowan.supersdk.core;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.supersdk.report2.ReportFacade;
import com.duowan.supersdk.channel.AbsChannelSdk;
import com.duowan.supersdk.channel.DefaultChannelSdk;
import com.duowan.supersdk.channel.GameSdkApplicationAdapter;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.entity.SdkGameDataInfo.GameDataAct;
import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.entity.SdkInitNotice;
import com.duowan.supersdk.entity.SdkInitResult;
import com.duowan.supersdk.entity.SdkPayOrder;
import com.duowan.supersdk.entity.SdkUpdateEntity;
import com.duowan.supersdk.excpreport.ExceptionReport;
import com.duowan.supersdk.excpreport.ExceptionReport.ExceptionType;
import com.duowan.supersdk.excpreport.upload.ReportData;
import com.duowan.supersdk.http.HttpRequestManager;
import com.duowan.supersdk.http.ResponseErrorListener;
import com.duowan.supersdk.http.ResponseListener;
import com.duowan.supersdk.permission.MPermission;
import com.duowan.supersdk.result.IResultListener;
import com.duowan.supersdk.runtime.DeviceInfo;
import com.duowan.supersdk.runtime.MessageCenter;
import com.duowan.supersdk.runtime.SdkGlobals;
import com.duowan.supersdk.ui.AbsSplashActivity;
import com.duowan.supersdk.ui.textdialog.TextDialog;
import com.duowan.supersdk.util.CommonUtils;
import com.duowan.supersdk.util.ConfigPrefs;
import com.duowan.supersdk.util.DebugLogger;
import com.duowan.supersdk.util.InitUrlBuilder;
import com.duowan.supersdk.util.SdkConst;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SuperSdkCore {

	/**
	 * Null until the first initSDK creates it; once set it is never replaced, so later initSDK
	 * calls reuse the same adapter.
	 */
	private AbsChannelSdk channelSdk;
	/**
	 * Created only inside initChannelSdk, at the same moment as channelSdk, so it is null exactly
	 * when channelSdk is null.
	 */
	private SuperSdkListenerMgr listenerMgr;

	private SdkInitInfo initInfo;

	/**
	 * Weak, so the core does not keep the activity alive; it is null before initSDK, and get()
	 * returns null once the activity is collected.
	 */
	private WeakReference<Activity> activityRef;
	private SdkAppExtraInterface appExtra;

    /**
     * 60 * 1000 ms, so one heartbeat per minute.
     */
    private static long heartbeatInterval = 60*1000;
    /**
     * Each run posts itself again, so a single post keeps repeating until removeCallbacks removes
     * the pending copy.
     */
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            ReportFacade.sendHeartbeat();
            MessageCenter.getInstance().getHandler().postDelayed(heartbeatTask, heartbeatInterval);
        }
    };
	private SdkUpdateEntity updateEntity = null;

	private static SuperSdkCore instance;
	
	/**
	 * Used only as the tag object passed to DebugLogger.
	 */
	private static Object TAG = SuperSdkCore.class;

	/**
	 * Lazily created; synchronized so concurrent first calls still produce one instance.
	 */
	public static synchronized SuperSdkCore getInstance() {
		if (instance == null) {
			instance = new SuperSdkCore();
		}
		return instance;
	}

	private SuperSdkCore() {
	}

	public static void onRequestPermissionsResult(Activity activity,
			int requestCode, String[] permissions, int[] grantResults) {
		MPermission.requestResult(activity, requestCode, permissions,
				grantResults);
	}

	/**
	 * Returns null if the activity has been collected, and throws if initSDK has not yet set
	 * activityRef.
	 */
	public Context getContext() {
		return activityRef.get();
	}

	/**
	 * The class name comes from the static field App_Config of ChannelConfig. Any reflection
	 * failure, or an object of another type, falls back to GameSdkApplicationAdapter.
	 */
	private void initAppExtra(Context context) {
		try {
			Class<?> clCore = Class
					.forName("com.duowan.supersdk.channel.ChannelConfig");
			// For a static field the reflection get argument is ignored, so passing the Class
			// object just reads ChannelConfig.App_Config.
			Object appClObject = clCore.getField("App_Config").get(clCore);
			// String.valueOf turns a null field into the text "null", which makes Class.forName
			// throw, landing in the catch and the adapter fallback.
			String appClsName = String.valueOf(appClObject);
			if (appClsName != null) {
				Class<?> destClCore = Class.forName(appClsName);
				Object destObj = destClCore.newInstance();
				if (destObj instanceof SdkAppExtraInterface) {
					appExtra = (SdkAppExtraInterface) destObj;
				} else {
					appExtra = new GameSdkApplicationAdapter();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			appExtra = new GameSdkApplicationAdapter();
		}

		// Logs true when appExtra is still null after the attempt.
		DebugLogger.log(TAG, "thirdApplication:" + (appExtra == null));
	}

	/**
	 * Only the first call has effect; an adapter already set keeps priority. An empty
	 * THIRD_SDK_ADAPTER meta-data value selects DefaultChannelSdk. The listener manager is
	 * created together with the adapter.
	 */
	private void initChannelSdk(Context ctx) {
		// if not set channelsdk first, then set default
		if (channelSdk == null) {
		    String sdkClassName = CommonUtils.getMetaData(ctx, "THIRD_SDK_ADAPTER");
			if(CommonUtils.isEmpty(sdkClassName)) {
			    channelSdk = new DefaultChannelSdk();
		    }else {
			    try {
				    Class<?> clCore = Class.forName(sdkClassName);
				    Object destObj = clCore.newInstance();
				    if(destObj instanceof AbsChannelSdk){
					    channelSdk = (AbsChannelSdk)destObj;
				    }
			    } catch (Exception e) {
				    e.printStackTrace();
			    }
			    // A class that can't be loaded, or of another type, falls back to the default channel.
			    if (channelSdk == null) {
				    channelSdk = new DefaultChannelSdk();
			    }
		    }
			
			DebugLogger.log(TAG, "thirdSDk:" + (channelSdk == null));

			// A fresh manager is built only here, so the result listener set in initSDK is
			// attached to this instance and shared with the adapter.
			listenerMgr = new SuperSdkListenerMgr();
			channelSdk.setListenerMgr(listenerMgr);
		}
	}

	private void requestInit(final Activity act, final SdkInitInfo initInfo) {
		// Without a network the init listener gets INIT_FAIL_CODE and a toast is shown; nothing is
		// requested or reported as installed.
		if (!CommonUtils.isNetworkAvailable(act)) {
			listenerMgr.callBackInitListener(SdkConst.INIT_FAIL_CODE, "网络不可用，请检查网络连接");
			CommonUtils.showToast("网络不可用，请检查网络连接");
			return;
		}

		// The raw channel id is reported first; only the value used in the init URL is normalized
		// below.
		String channel = channelSdk.getChannelId();
		ReportData.getInstance().setChannel(channel);
		
		// Example: the default adapter, or an id such as "YY_abc" (lowercased to "yy_abc"),
		// becomes "YY"; an id like "other" is sent unchanged.
		if(channelSdk instanceof DefaultChannelSdk){
            channel = "YY";
        } else if(channel.toLowerCase().startsWith("yy_")){
            channel = "YY";
        }
		
		ReportData.getInstance().setGameId(initInfo.appid);
		String url = InitUrlBuilder.buildInitUrl(initInfo, channel);
		
		// The request is asynchronous; this method carries on to the install report and crash
		// re-report without waiting for the response.
		HttpRequestManager.getInstance().submitStringHttpRequest(
				url,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						handleResponse(response);
					}

					private void handleResponse(String response) {
						if (CommonUtils.isEmpty(response)) {
							listenerMgr.callBackInitListener(SdkConst.INIT_FAIL_CODE, "初始化失败");
							ExceptionReport.normalExpReport(
									ExceptionType.Excep_Network, "融合SDK初始化结果异常:结果为空");
							return;
						}

						SdkInitResult result = null;
						// A parse failure leaves result null, is reported as a network exception,
						// and then fails init at the null check below.
						try {
							result = new Gson().fromJson(response, SdkInitResult.class);
						} catch (Exception e) {
							e.printStackTrace();
							ExceptionReport.normalExpReport(
									ExceptionType.Excep_Network, "融合SDK初始化结果异常:"
											+ response);
						}

						if (result == null) {
							listenerMgr.callBackInitListener(SdkConst.INIT_FAIL_CODE, "初始化失败:接口异常");
							return;
						}

						// Init proceeds only if status equals HTTP_SUCCESS_CODE, data is present,
						// the game is open, and showInitNotice returns true; every other branch
						// ends in INIT_FAIL_CODE except the notice case, which shows a dialog and
						// calls no listener here.
						if (result.getStatus() == SdkConst.HTTP_SUCCESS_CODE) {
							if (result.getData() != null) {

								// 判断是否关闭游戏
								if (result.getData().getOpen()) {// 开启游戏
									// 判断是否显示公告,如果公告判定不显示则走SDK初始化流程
									if (showInitNotice(act, result.getData().getNotice())) {
										// 启动第三方初始化
										channelSdk.setmSuperSdkInitResult(result);
										// The result is stored before the adapter's init so pay
										// and getChannelCode can read it afterwards.
										channelSdk.init(act, initInfo, result);
									}
								} else {
									// 显示游戏关闭提示语，不初始化SDK
									listenerMgr.callBackInitListener(
											SdkConst.INIT_FAIL_CODE,
											"初始化失败:[" + result.getData().getCloseTips()
													+ "]");
								}
							} else {
                                listenerMgr.callBackInitListener(SdkConst.INIT_FAIL_CODE,
                                        "初始化失败:[ data is null ]");
                            }
						} else {
							listenerMgr.callBackInitListener(SdkConst.INIT_FAIL_CODE, "初始化失败:["
									+ result.getMessage() + "]");
						}

					}
				}, new ResponseErrorListener() {

					@Override
					public void onErrorResponse(Exception error) {
						// A null error gives just the base failure text with nothing appended.
						listenerMgr.callBackInitListener(SdkConst.INIT_FAIL_CODE, "初始化失败"
								+ (error == null ? "" : error.getMessage()));

						ExceptionReport.normalExpReport(
								ExceptionType.Excep_Network,
								"融合sdk初始化网络异常:"
										+ (error == null ? "" : error.getMessage()));
					}
				});
		// The key is per app version, e.g. version "2.1" gives "2.1_install", so the install event
		// is sent once per installed version and again after an upgrade.
		String versionName = DeviceInfo.getInstance().appVersion + "_install";
		String installSent = ConfigPrefs.getConfig(versionName, "false");
		if(!Boolean.parseBoolean(installSent)) {
			ReportFacade.report(ReportFacade.installEvent);
			ConfigPrefs.putConfig(versionName, "true");
		}
		//补报异常
		ExceptionReport.crashReport();
	}

	/**
	 * Returns true to continue init and false when a notice dialog was scheduled; a missing
	 * notice, title or content, or any exception, means continue.
	 */
	private boolean showInitNotice(final Activity activity,
			final SdkInitNotice notice) {
		try {
			if (notice == null) {
				return true;
			}

			if (notice.getTitle() == null || notice.getContent() == null) {
				return true;
			} else {
				// The dialog is built on the UI thread because this runs from the HTTP response
				// callback.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						new TextDialog(activity).setTitle(notice.getTitle())
								.setContent(notice.getContent()).show();
					}
				});
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	//开启心跳定时器发送心跳
	public void startHeartbeat() {
        if (heartbeatTask != null) {
            // Removing any pending copy first keeps repeated start calls from stacking several
            // heartbeat loops.
            MessageCenter.getInstance().getHandler().removeCallbacks(heartbeatTask);
            MessageCenter.getInstance().getHandler().postDelayed(heartbeatTask, heartbeatInterval);
        }
    }

    public void stopHeartbeat() {
        if (heartbeatTask != null) {
            // Removing the pending post ends the loop, since the task only re-posts when it runs.
            MessageCenter.getInstance().getHandler().removeCallbacks(heartbeatTask);
        }
    }

//实现方法
	public void onAttachBaseContext(Context ctx) {
		// Whichever of onAttachBaseContext or onAppCreate runs first creates appExtra; the other
		// reuses it.
		if (appExtra == null) {
			initAppExtra(ctx);
		}
		logMonitor("method_beforeAppAttach");
		appExtra.beforeAppAttach(ctx);
	}


	public void onAppCreate(Context appCtx) {
		if (appExtra == null) {
			initAppExtra(appCtx);
		}
		logMonitor("method_afterAppOnCreate");
		// Environment is prepared before the app hook and crash reporting so they run against it.
		CommonUtils.prepareEnvironment(appCtx);
		appExtra.afterAppOnCreate(appCtx);
		// Both init calls are guarded by static flags, so the repeat calls from initSDK do nothing
		// if these already ran.
		initBugly(appCtx);
		initExceptionReport(appCtx);

	}

	public void initSDK(Activity activity, SdkInitInfo initInfo,
			IResultListener l) {
		logMonitor("method_initSDK");
		// Globals are applied first so later steps in this method and in afterPermissionCheck see
		// the new init info.
		SdkGlobals.applyInitInfo(initInfo);
        initBugly(activity.getApplicationContext());
        initExceptionReport(activity.getApplicationContext());
        if (channelSdk == null) {
			initChannelSdk(activity);
		}

		this.activityRef = new WeakReference<Activity>(activity);
		channelSdk.setContext(activityRef);
		// The result listener is replaced on every initSDK call, so only the latest one receives
		// callbacks.
		listenerMgr.setResultListener(l);

        if(AbsSplashActivity.isSplashUsed())
            logMonitor("useFlashSDK");
		// Stored here because afterPermissionCheck reads the field rather than taking init info as
		// a parameter.
		this.initInfo = initInfo;
		//申请权限
        String[] needPermissions = getNeedPermissions(activity);
        // When permissions are requested, startup does not continue here; afterPermissionCheck is
        // not called on this path.
        if (needPermissions != null && needPermissions.length > 0) {
            MPermission.with(activity).addRequestCode(SdkConst.BASIC_PERMISSION_REQUEST_CODE).permissions(
                    needPermissions).request();
        } else {
            afterPermissionCheck(activity, true);
        }

	}

    /**
     * The runtime permissions checked before init: phone state and external storage writes.
     */
    String[] requiredPermissions = {//这里是需要获取的权限
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};

    /**
     * Returns null, not an empty array, when nothing is missing; before API 23 no runtime check is
     * done, so it always returns null there. Example: phone state granted, storage not, gives a
     * one-element array.
     */
    private String[] getNeedPermissions(Activity activity){
        ArrayList<String> needPermissions = new ArrayList<String>(1);
        // for 6.0
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            for (String per : requiredPermissions) {
                if (activity.checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                    needPermissions.add(per);
                }
            }
        }

        if(needPermissions.size()>0){
            String[] p = new String[needPermissions.size()];
            needPermissions.toArray(p);
            return p;
        }
        return null;
    }

    public void afterPermissionCheck(Activity activity, boolean isAllAllow) {
        // A refusal is only reported; startup continues the same way as when all permissions were
        // granted.
        if(!isAllAllow) {
            //用户拒绝授权时上报异常
            ExceptionReport.normalExpReport(ExceptionType.Excep_UserOpration,
                    "用户拒绝授权");
        }

        // Reporting is fully configured before requestInit so the install event sent there carries
        // game id, company, advert id and source.
        SdkGlobals.init(activity.getApplication());

        ReportFacade.init(SdkGlobals.app);
        ReportFacade.setGameId(SdkGlobals.getAppId());
        ReportFacade.setCompany(channelSdk.getChannelId());
        ReportFacade.setAdvertId(CommonUtils.readAdvertId(SdkGlobals.app));
        // The default adapter supplies its inner source; any other adapter its own SDK source.
        ReportFacade.setSource(channelSdk instanceof DefaultChannelSdk ? ((DefaultChannelSdk)channelSdk).getInsideSDKSource() : channelSdk.getSDKSource());

        requestInit(activity, initInfo);
    }



	public void login(Activity activity) {
		logMonitor("method_loginSDK");
		// A forced update stops login before the show-login event or the adapter call.
		if (updateEntity != null && updateEntity.getData() != null) {
			boolean forceUpdate = updateEntity.getData().isForce();

			if (forceUpdate) {
				// 强制版本更新，不调用第三方登录
				return;
			}
		}

		if (channelSdk != null) {
            ReportFacade.report(ReportFacade.showLoginEvent);
			channelSdk.login(activity, channelSdk.getMonitorResult());
		} else {
			ExceptionReport.normalExpReport(ExceptionType.Excep_UserOpration,
					"没有初始化就调用login接口");
		}
	}

	public void pay(Activity activity, SdkPayOrder orderInfo) {
		
		SdkInitResult ret = channelSdk.getmSuperSdkInitResult();
		// With no init result or no data, payment goes straight to the adapter; with data, the
		// recharge flag decides between paying and a toast.
		if (ret != null && ret.getData() != null  ) {
			if (ret.getData().isRecharge()) {
				logMonitor("method_paySDK");
				channelSdk.pay(activity, orderInfo);
			} else {
				String rechargeTips = ret.getData().getRechargeTips();
				// An empty or null server tip is replaced by a fixed recharge-closed message.
				rechargeTips = TextUtils.isEmpty(rechargeTips) ? "充值被关闭"
						: rechargeTips;
				CommonUtils.showToast(rechargeTips);
			}
		} else {
			logMonitor("method_paySDK");
			channelSdk.pay(activity, orderInfo);
			return;
		}
	}

	public void exitGame(Activity activity) {
		logMonitor("method_exitSDK");
		// Before init has completed, the adapter is skipped and the exit listener gets code 201;
		// with no listener manager at all, nothing is called.
		if (listenerMgr == null || !listenerMgr.isInit()) {
			if (listenerMgr != null) {
				listenerMgr.callBackExitListener(201, "游戏自己退出");
			}
		} else {
			channelSdk.exitGame(activity);
		}

	}

	public void logout(Activity activity) {
		logMonitor("method_logoutSDK");
		if (channelSdk != null) {
			channelSdk.logout(activity);
		} else {
			ExceptionReport.normalExpReport(ExceptionType.Excep_UserOpration,
					"没有初始化就调用logout接口");
		}
	}

	public void submitGameData(Activity activity, SdkGameDataInfo gDataInfo) {
		// A null game-data object does nothing; otherwise it is reported, tagged per action, and
		// always passed to the adapter.
		if (gDataInfo != null) {
			ReportFacade.reportGameData(gDataInfo);
			if (gDataInfo.mAct == GameDataAct.CREATE_ROLE) {
                ReportFacade.report(ReportFacade.createRoleEvent);
				logMonitor("method_createRoleSDK");

			} else if (gDataInfo.mAct == GameDataAct.ROLE_UPDATE) {
				logMonitor("method_roleLevelUpdateSDK");

                // The role level is sent as the value of the level-up event.
                ReportFacade.reportWithValue(ReportFacade.levelUpEvent, gDataInfo.mLevel);

			} else if (gDataInfo.mAct == GameDataAct.ENTRY_SERVER) {
				logMonitor("method_enterServerSDK");

                ReportFacade.report(ReportFacade.accessEvent);

			}else if (gDataInfo.mAct == GameDataAct.CREATEROLE_SCENE) {
                ReportFacade.reportWithValue(ReportFacade.onSceneEvent, "createrolescene");
				logMonitor("method_showCreateRoleSceneSDK");

			}else if (gDataInfo.mAct == GameDataAct.GAMEFIRST_SCENE) {
                ReportFacade.reportWithValue(ReportFacade.onSceneEvent, "firstscene");
				logMonitor("method_showGameFirstSceneSDK");

			}
			// 角色数据先播报给第三方
			channelSdk.colGameData(activity, gDataInfo);
		}

	}

	public void onStart(Activity activity) {
		logMonitor("method_onStartSDK");
		if (channelSdk != null) {
			channelSdk.onStart(activity);
		} else {
			ExceptionReport.normalExpReport(ExceptionType.Excep_UserOpration,
					"没有初始化就调用onresume接口");
		}
	}

	public void onResume(Activity activity) {
		logMonitor("method_onResumeSDK");
		if (channelSdk != null) {
			channelSdk.onResume(activity);
		} else {
			ExceptionReport.normalExpReport(ExceptionType.Excep_UserOpration,
					"没有初始化就调用onresume接口");
		}
	}

	public void onPause(Activity activity) {
		logMonitor("method_onPauseSDK");
		if (channelSdk != null) {
			channelSdk.onPause(activity);
		} else {
			ExceptionReport.normalExpReport(ExceptionType.Excep_UserOpration,
					"没有初始化就调用onPause接口");
		}
	}

	public void changeOrientation(Activity activity, int orientation) {
		logMonitor("method_changeOrientationSDK=====" + orientation);
		if (channelSdk != null) {
			channelSdk.changeOrientation(activity, orientation);
		}
	}

	public void onStop(final Activity activity) {
		logMonitor("method_onStopSDK");
		if (channelSdk != null) {
			channelSdk.onStop(activity);
		}

		// The background check runs 500 ms after onStop on the MessageCenter handler, holding a
		// strong reference to the activity until then.
		MessageCenter.getInstance().getHandler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				checkAppInBackground(activity);
			}
		}, 500);
	}
	
	private void checkAppInBackground(Activity activity) {
		if(activity == null) {
			return;
		}
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if(appProcesses == null) {
			return;
		}
		// Only the process whose name equals the package name is checked; the first match ends the
		// search, and goDesktopEvent is sent only for IMPORTANCE_BACKGROUND.
		for(RunningAppProcessInfo appProcess:appProcesses) {
			if(appProcess.processName.equals(activity.getPackageName())) {
				if(appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    ReportFacade.report(ReportFacade.goDesktopEvent);
				}
				return;
			}
		}
	}

	public void onNewIntent(Activity activity, Intent intent) {
		logMonitor("method_onNewIntentSDK");
		if (channelSdk != null) {
			channelSdk.onNewIntent(activity, intent);
		}
	}

	public void onDestroy(Activity activity) {
		logMonitor("method_onDestroySDK");
		// 清理observers
		MessageCenter.getInstance().clearObservers();
		if (channelSdk != null) {
			channelSdk.onDestroy(activity);
		}

        try {
            // Destroy also cancels the heartbeat; it is restarted only by another startHeartbeat
            // call.
            MessageCenter.getInstance().getHandler().removeCallbacks(heartbeatTask);
        } catch (Exception e) {
            e.printStackTrace();
        }

	}

	public void onRestart(Activity activity) {
		logMonitor("method_onRestartSDK");
		if (channelSdk != null) {
			channelSdk.onRestart(activity);
		}
	}

	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		logMonitor("method_onActivityResultSDK");
		channelSdk.onActivityResult(activity, requestCode, resultCode, data);
	}

	public String getSdkSource(Activity activity) {
		if (channelSdk != null) {
			return channelSdk.getSDKSource();
		}
		// Fallback source reported when no adapter has been created.
		return "yy_fx";
	}

	public void openUserCenter(Activity activity) {
		logMonitor("method_openUserCenterSDK");
		if (channelSdk != null) {
			channelSdk.openUserCenter(activity);
		}
	}

	public boolean needShowUserCenter(Activity activity) {
		if (channelSdk != null) {
			return channelSdk.needShowUserCenter(activity);
		}
		return false;
	}

	/**
	 * 是否展示社区
	 */
	public boolean isShowForum(Activity activity) {
		if (channelSdk != null) {
			return channelSdk.isShowForum(activity);
		}
		return false;
	}

	public void toForum(Activity activity) {
		logMonitor("method_toForum");
		if (channelSdk != null) {
			channelSdk.toForum(activity);
		}
	}

	public boolean isSupportAccountSwitch(Activity activity) {
		if (channelSdk != null) {
			return channelSdk.isSupportAccountSwitch(activity);
		}
		return false;
	}

	public int getAdultStatus(Activity activity) {
		if (channelSdk != null) {
			return channelSdk.getAdultStatus(activity);
		}
		// Fallback adult status of 1 when no adapter exists.
		return 1;
	}

	public boolean isSupportFcm(Activity activity) {
		if (channelSdk != null) {
			return channelSdk.isSupportFcm(activity);
		}
		return false;
	}

	public void verifyAdult(Activity activity) {
		if (channelSdk != null) {
			channelSdk.verifyAdult(activity);
		}
	}

	public boolean isSupportCustomerService(Activity activity) {
		if (channelSdk != null) {
			return channelSdk.isSupportCustomerService(activity);
		}
		return false;
	}

	public void openCustomerServicePage(Activity activity) {
		if (channelSdk != null) {
			channelSdk.openCustomerServicePage(activity);
		}
	}

	public void checkBindPhone(Activity activity) {
		if (channelSdk != null) {
			channelSdk.checkBindPhone(activity);
		}
	}
	
	public void showBindPhoneView(Activity activity) {
	    if(channelSdk != null) {
	        channelSdk.showBindPhoneView(activity);
	    }
	}

	public boolean isSupportBindPhone(Activity activity) {
		if (channelSdk != null) {
			return channelSdk.isSupportBindPhone(activity);
		}
		return false;
	}

	// ========================= 以下为内部方法
	// ===========================


	private void logMonitor(String process) {
		// Every monitor entry goes to logcat at info level under the SDK_MONITOR tag.
		Log.i("SDK_MONITOR", process);
	}

	/**
	 * Static, so the guard is per process and getAndSet makes the first caller the only
	 * initializer.
	 */
	private static AtomicBoolean buglyInitialized = new AtomicBoolean(false);

	private void initBugly(Context context) {
		if (!buglyInitialized.getAndSet(true)) {
			logMonitor("method_InitBugly");
			CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
			strategy.setAppChannel(CommonUtils.getChannelName(context));
			strategy.setAppVersion(CommonUtils.getVersionName(context));
			strategy.setAppPackageName(context.getPackageName());
			String buglyKey = null;
			try {
				buglyKey = CommonUtils.getMetaData(context, "gameBuglyKey");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The key comes from the gameBuglyKey meta-data, or the fixed literal when it is
			// missing or empty; the third argument is Bugly's debug flag, set off.
			CrashReport.initCrashReport(context.getApplicationContext(), TextUtils.isEmpty(buglyKey)?"YOUR_BUGLY_APP_ID":buglyKey, false, strategy);
		}
	}

    /**
     * Per-process guard, set by the first caller, like the Bugly flag.
     */
    private static AtomicBoolean exceptionReportInitialized = new AtomicBoolean(false);

    private void initExceptionReport(Context context) {
        if (!exceptionReportInitialized.getAndSet(true)) {
            logMonitor("method_InitExcepReport");
            ExceptionReport.initEnv(context.getApplicationContext(),"sdkexception");
        }
    }

	public String getChannelCode(){
		if(channelSdk != null) {
			try {
				// A null anywhere in this chain throws and is swallowed, so the caller gets "{}"
				// instead.
				return channelSdk.getmSuperSdkInitResult().getData().getChannelExtra();
			}catch(Exception ignored){}
		}
		return "{}";
	}

}
