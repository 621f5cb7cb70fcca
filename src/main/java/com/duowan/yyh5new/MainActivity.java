/*
 * Hosts an H5 game in a WebView and bridges its JavaScript calls (init, login, logout, pay, exit,
 * report, channel code) to DwSuperPlatform, sending results back through sendCallbackInfo.
 * onCreate starts a splash slideshow and registers every bridge handler before any page loads. It
 * then optionally runs a device check, fetches the game URL, and loads a portal page built from
 * that URL's scheme. SDK init runs when JS calls init or, with manifest meta "isdelayinit" set to
 * "1", once the splash ends. Login needs both init success and the end of the splash, coordinated
 * through the shared flags isInitSucc, hasNotistyH5, isFinish_Splash and the static hasGameInit.
 */
package com.duowan.yyh5new;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.duowan.supersdk.DwSuperPlatform;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.entity.SdkPayOrder;
import com.duowan.supersdk.result.DwResult;
import com.duowan.supersdk.result.IResultListener;
import com.duowan.supersdk.result.SdkLoginResult;
import com.duowan.yyh5new.aspectscreen.CompatAspetPro;
import com.duowan.yyh5new.jsbrige.BridgeHandler;
import com.duowan.yyh5new.jsbrige.H5WebView;
import com.duowan.yyh5new.network.INetChangeEvent;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes itself through the static netChangeEvent field so network changes reach isConnected;
 * onDestroy clears that field only while it still points at this instance.
 */
public class MainActivity extends Activity implements INetChangeEvent {

    /**
     * Bridge handler names, registered in onCreate under these exact strings, which the page must
     * call.
     */
    private static final String JS_INIT_FUNCTION = "init";
    private static final String JS_LOGIN_FUNCTION = "login";
    private static final String JS_LOGOUT_FUNCTION = "logout";
    private static final String JS_PAY_FUNCTION = "pay";
    private static final String JS_EXIT_GAME_FUNCTION = "exitGame";
    private static final String JS_REPORT_FUNCTION = "report";
    private static final String JS_GET_CHANNEL_CODE = "getChannelCode";

    /**
     * JSON templates filled by String.format; for example S_FORMAT_FAIL with code 3 and reason "x"
     * gives {'code':3,'message':'x'}.
     */
    private static String S_FORMAT_INIT_SUC = "{'gameUrl':'%s'}";
    private static String S_FORMAT_FAIL = "{'code':%d,'message':'%s'}";
    private static String S_FORMAT_LOGIN_SUC = "{'sid':'%s','uid':'%s'}";
    private static String S_FORMAT_PAY_SUC = "{}";
    private static String S_FORMATE_GET_CHANNEL_CODE_SUC = "{'channelCode':'%s'}";

    private final String TAG="labor";
    /**
     * Created during activity construction on the main thread, so splash steps and gotoPage run
     * there; onDestroy drops its pending callbacks.
     */
    private final Handler mHideHandler = new Handler();
    /**
     * Holds the JS init payload while init is delayed, so gotoPage can pass it to doInit after the
     * splash.
     */
    private String initData = "";
    /**
     * Number of splash images actually loaded; 0 makes showImgs post gotoPage at once.
     */
    private int size_splash=0;

    public static INetChangeEvent netChangeEvent;
    /**
     * Static, so it outlives one activity instance; onCreate and onDestroy reset it. It gates
     * logout, pay, channel code and SDK lifecycle forwarding.
     */
    private static AtomicBoolean hasGameInit = new AtomicBoolean(false);    //判断游戏是否已经初始化
    /**
     * Nothing here resets it, so loadFailProcess reloads at most once per process.
     */
    private static AtomicBoolean hasReload = new AtomicBoolean(false);  // 游戏是否加载失败过

    H5WebView webView;
    private Context context;
    private String channelCode;
    /**
     * Receives the game URL after SDK init succeeds. The first call tells H5 onInitSuccess; later
     * calls, until a logout resets hasNotistyH5, go to doLogin instead.
     */
    private ICallBack gameUrlCallback = new ICallBack() {
        @Override
        public void callback(String url) {
            Log.e("labor","callback: --gameUrlCallback"+url);
            isInitSucc=true;
            if (!hasNotistyH5) {
                webView.sendCallbackInfo("onInitSuccess", String.format(S_FORMAT_INIT_SUC, url));
                hasNotistyH5=true;
            }else{
                doLogin();
            }
        }
    };

    /**
     * Startup path: only the scheme of the fetched URL is used, through get11WanGameUrl.
     */
    private ICallBack gameUrlCallbackFor11Wan=new ICallBack() {
        @Override
        public void callback(final String url) {
            // getGameUrl may call back on an OkHttp worker thread, so loadUrl is posted to the
            // WebView's thread (View.post also holds it until the WebView is attached).
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(get11WanGameUrl(url));
                }
            });
        }
    };

    /**
     * Runs when the device check answers true; the dialog it shows closes the activity.
     */
    private ICallBack flr_notice =new ICallBack() {
        @Override
        public void callback(String url) {
            showNotiDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置屏幕方向
        if (YYH5SDKApp.ORIENTATION == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_main);
        // The static flag may still be true from an earlier instance, which would skip SDK init.
        hasGameInit.getAndSet(false);

        imageView = findViewById(R.id.yy_flashimgs);

        // initImgs must run first because showImgs reads the iterator and size_splash it sets.
        initImgs();
        showImgs();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        // 初始化WebView
        webView = findViewById(R.id.webView);
        // Any page load error goes to loadFailProcess, which retries once.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailProcess();
            }
        });
        netChangeEvent = this;
        // Runs after webView is found because it edits its layout params before the first layout.
        aspectScreenPro(this);
        // 注册JS回调java 的Handler
        registerInitHandler();
        registerLoginHandler();
        registerLogoutHandler();
        registerPayHandler();
        registerExitGameHandler();
        registerReportHandler();     //上报信息handler
        registerGetChannelCodeHandler();

        //先定义所有JS需要调用的功能，再加载H5页面

        if (isTestMode) {
            Log.e("labor","isTestMode");
            webView.loadUrl("http://portal.example/s/h5_sdk_test/?appId=MCQSJH&channel=CPS_11WAN");
            return;
        }
        // Meta "2" inits as soon as JS asks, "1" waits for the splash; any other value keeps
        // isInitDelay false.
        String isdelayinit=Utils.getApplicationMeta(this,"isdelayinit");
        Log.e("labor","onCreate: "+isdelayinit);
        if(!isdelayinit.isEmpty()){
            if(isdelayinit.equals("2")){
                Log.e("labor","不需要延迟初始化");
                isInitDelay=false;
            }else if (isdelayinit.equals("1")){
                Log.e("labor","需要延迟初始化");
                isInitDelay=true;
            }
        }else{
            Log.e("labor","读取是否延迟初始化失败");

        }
        // game_flr builds check the device first and fetch the URL only when the check does not
        // block.
        if (YYH5SDKApp.game_flr) {
            checkFLR(flr_notice);
        } else {
            getGameUrl(gameUrlCallbackFor11Wan);
        }


    }

    /**
     * @param url
     * @return 获得游戏地址
     */
    private String get11WanGameUrl(String url) {
        String urlHead = "http";
        if (!TextUtils.isEmpty(url) && url.startsWith("https")) {
            urlHead="https";

        }
        return String.format("%s://portal.example/games/?appId=%s&channel=YY", urlHead, YYH5SDKApp
                .APPID);
    }
    /**
     * Skipped when gameScreenMatch is set; otherwise it shifts the WebView down by the reported
     * aspect height through topMargin, and a height of 0 or less changes nothing.
     */
    private void aspectScreenPro(Context context) {
        if(YYH5SDKApp.gameScreenMatch){
            return;
        }
        if(CompatAspetPro.isAspetScreen(context)){
            int padding = CompatAspetPro.getAspetHeight(context);
            if(padding > 0 && webView != null){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                layoutParams.topMargin = padding;
            }
        }
    }
    /**
     * Set only by gameUrlCallback, which follows SDK init success; it gates JS login and game data
     * reports.
     */
    private boolean isInitSucc=false;
    /**
     * Not used in game_flr builds. It retries only before SDK init and only the first time in the
     * process: it reports device info, then after 3000 ms re-adds the JS interface and reloads the
     * portal page.
     */
    private void loadFailProcess() {
        if(YYH5SDKApp.game_flr)
            return;
        if (!hasGameInit.get() && !hasReload.getAndSet(true)) {
            reportErrorInfo();
            webView.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.addJsInter();
                    webView.loadUrl(get11WanGameUrl(mUrl));
                }
            }, 3000);
        }
    }

    private void reportErrorInfo() {
        MicErrorReport report = new MicErrorReport();
        //上报手机厂商
        String sjp = android.os.Build.BRAND + "-" + android.os.Build.MODEL;
        report.setSjp(sjp);
        String os = "android" + android.os.Build.VERSION.RELEASE;
        report.setMbos(os);
        webView.reportMicErrorInfo(new Gson().toJson(report));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DwSuperPlatform.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Offline, it only shows a toast and returns, so no page loads.
     */
    private void checkFLR(final ICallBack flr_notice) {
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, "您的网络已断开", Toast.LENGTH_SHORT).show();
            return;
        }
        // A true "data" shows the notice and closes the activity. False, a network failure or a
        // body that is not JSON or has no boolean "data" continues to the game URL.
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = Utils.getFormBody();
        Request request = new Request.Builder().url("https://device.example/system/device.do").post
                (formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp worker thread, so getGameUrl's offline toast goes through
                // runOnUiThread.
                getGameUrl(gameUrlCallbackFor11Wan);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.e("devlog", result);
                try {
                    JSONObject json = new JSONObject(result);
                    boolean flr = json.getBoolean("data");
                    Log.e("devlog", "boolean flr =" + flr);
                    if (flr) {
                        // Called on the worker thread; showNotiDialog posts to the UI thread
                        // itself.
                        flr_notice.callback("");
                    } else {
                        getGameUrl(gameUrlCallbackFor11Wan);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getGameUrl(gameUrlCallbackFor11Wan);
                }
            }
        });
    }

    /**
     * The single button both dismisses the dialog and finishes the activity, and the dialog builds
     * on the UI thread via runOnUiThread.
     */
    private void showNotiDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setTitle("提示").setMessage(R.string
                        .yyh5_game_notice).setNegativeButton("确定", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        finish();
                    }
                }).show();
            }
        });
    }
    private int max = 1000;
    private int mProgress = 0;
    /**
     * Cached game URL. Once non-empty, getGameUrl hands it straight to the callback without a
     * request; logout reuses it.
     */
    private String mUrl=null;
    private boolean isTestMode = false;
    // 后台获取gameUrl ,从服务器获取url超时,则加载default gameUrl
    private void getGameUrl(final ICallBack callback) {
        // Offline, the callback is never called, so nothing downstream runs.
        if (!Utils.isNetworkAvailable(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "您的网络已断开", Toast
                            .LENGTH_SHORT).show();
                }
            });
            return;
        }
        if (!TextUtils.isEmpty(mUrl)) {
            if(callback !=null){
                callback.callback(mUrl);
            }
            return;
        }


        OkHttpClient mOkHttpClient = new OkHttpClient();
        // The channel comes from manifest meta "gameAliasChannel"; the request posts gameId,
        // platform and channel.
        FormBody body = new FormBody.Builder().add("gameId", YYH5SDKApp.APPID).add("platform",
                "Android").add("channel",Utils.getApplicationMeta(this,"gameAliasChannel")).build();
        Log.e(TAG,"getGameUrl: "+YYH5SDKApp.APPID +"  channel "+Utils.getApplicationMeta(this,"gameAliasChannel"));
        Request request = new Request.Builder().url("https://login.example/h5chlpics.do").post
                (body).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG,"onFailure: " );
                mUrl = YYH5SDKApp.gameUrl;
                if(callback != null){
                    callback.callback(mUrl);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.e(TAG,"onResponse: callback "+body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // getJSONObject throws when "data" is absent or not an object, and the catch
                    // below turns that into the default URL.
                    if (jsonObject.getJSONObject("data") != null) {
                        jsonObject = jsonObject.getJSONObject("data");
                    }
                    if (jsonObject != null && !jsonObject.isNull("gameUrl")) {
                        Log.e(TAG,"onResponse: murl"+jsonObject.getString("gameUrl"));
                        mUrl = jsonObject.getString("gameUrl");
                    }
                    Log.e("gamelog","1gameUrl= "+mUrl);
                    // A missing or null "gameUrl" leaves mUrl empty, which selects the default.
                    if(TextUtils.isEmpty(mUrl)){
                        mUrl = YYH5SDKApp.gameUrl;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mUrl = YYH5SDKApp.gameUrl;
                }
                if(callback != null){
                    callback.callback(mUrl);
                }
            }
        });

    }

    private void registerInitHandler() {
        webView.registerHandler(JS_INIT_FUNCTION, new BridgeHandler() {
            @Override
            public void handler(String jsCallback, String data) {
                Log.e("labor","handler: registerInitHandler");
                // In delayed mode the payload is only stored, and gotoPage runs init with it after
                // the splash.
                if(!isInitDelay){
                    doInit(data);
                }else{
                    initData=data;
                }
            }
        });
    }
    private boolean hasNotistyH5=false;
    private void registerLoginHandler() {
        webView.registerHandler(JS_LOGIN_FUNCTION, new BridgeHandler() {
            @Override
            public void handler(String jsCallback, String data) {
                Log.e("labor","handler: registerLoginHandler");
                // Calls before init success or before the splash ends are dropped, not queued;
                // gotoPage starts login itself once H5 has been told init succeeded.
                if(isInitSucc&&isFinish_Splash){

                    Log.e("labor","handler: login");
                    doLogin();
                }

            }
        });
    }

    private void registerLogoutHandler() {
        webView.registerHandler(JS_LOGOUT_FUNCTION, new BridgeHandler() {
            @Override
            public void handler(String jsCallback, String data) {
                // Logout and pay refuse with a toast until the SDK init result has arrived.
                if (!hasGameInit.get()) {
                    Toast.makeText(MainActivity.this, "游戏没有初始化", Toast.LENGTH_SHORT).show();
                    return;
                }
                doLogout();
            }
        });
    }

    private void registerPayHandler() {
        webView.registerHandler(JS_PAY_FUNCTION, new BridgeHandler() {
            @Override
            public void handler(String jsCallback, String data) {
                if (!hasGameInit.get()) {
                    Toast.makeText(MainActivity.this, "游戏没有初始化", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A null order means the JSON was unreadable or lacked a numeric amount.
                SdkPayOrder order = transOrder(data);
                if (order == null) {
                    Toast.makeText(MainActivity.this, "传入的订单参数有错误", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                doPay(order);
            }
        });
    }

    /**
     * Returns null on any parse failure, including a missing or non-numeric "amount", so the
     * caller refuses the order.
     */
    private SdkPayOrder transOrder(String data) {
        SdkPayOrder sdkPayOrder = new SdkPayOrder();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString gives "" for missing keys, so only amount can make the order fail.
            String serverId = jsonObject.optString("serverId");
            String roleid = jsonObject.optString("roleId");
            String orderId = jsonObject.optString("sdkOrderId");
            long amount = jsonObject.getLong("amount");
            String prodid = jsonObject.optString("prodId");
            String prodname = jsonObject.optString("prodName");
            String productDesc = jsonObject.optString("prodDesc");
            String gameName = jsonObject.optString("gameName");
            String remark = jsonObject.optString("extData");
            // An empty prodId defaults the item id to "1".
            sdkPayOrder.itemId = TextUtils.isEmpty(prodid) ? "1" : prodid;
            sdkPayOrder.itemName = prodname;
            sdkPayOrder.orderId = orderId;
            sdkPayOrder.roleId = roleid;
            sdkPayOrder.serverId = serverId;
            sdkPayOrder.remark = remark;
            sdkPayOrder.amount = amount;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return sdkPayOrder;
    }

    private void registerExitGameHandler() {
        webView.registerHandler(JS_EXIT_GAME_FUNCTION, new BridgeHandler() {
            @Override
            public void handler(String jsCallback, String data) {
                doExit();
            }
        });
    }

    private void registerReportHandler() {
        webView.registerHandler(JS_REPORT_FUNCTION, new BridgeHandler() {
            @Override
            public void handler(String jsCallback, final String data) {

                // Parsing and reporting run off the UI thread. Gson returns null for empty input,
                // which is dropped, as is input that is not JSON.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JsReportEntity entity = null;
                        try {
                            entity = new Gson().fromJson(data, JsReportEntity.class);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                        if (entity == null) {
                            return;
                        }
                        // report sends nothing unless isInitSucc is true.
                        report(tranReportGameData(entity));
                        Log.d(TAG,data);

                    }
                }).start();

            }
        });
    }

    private void registerGetChannelCodeHandler() {
        webView.registerHandler(JS_GET_CHANNEL_CODE, new BridgeHandler() {
            @Override
            public void handler(String jsCallback, String data) {
                getChannelCode();
            }
        });
    }

    /**
     * Gives JS no callback at all before SDK init. The code is cached after the first successful
     * parse; if parsing fails, channelCode stays null and the reply reads {'channelCode':'null'}.
     */
    private void getChannelCode() {
        if (!hasGameInit.get()) {
            return;
        }
        if (TextUtils.isEmpty(channelCode)) {
            String channelInfo = DwSuperPlatform.getChannelCode();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(channelInfo);
                channelCode = jsonObject.getString("channelCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        webView.sendCallbackInfo("onGetChannelCode", String.format(S_FORMATE_GET_CHANNEL_CODE_SUC,
                channelCode));
    }

    /**
     * Matches action names case-insensitively, including the spelling "creterole", which JS must
     * send as is. For action "LevelUp" with actionvalue "12" the result is ROLE_UPDATE with mLevel
     * "12". Unknown actions or scene values leave mAct unset.
     */
    private SdkGameDataInfo tranReportGameData(JsReportEntity entity) {

        SdkGameDataInfo info = new SdkGameDataInfo();
        info.mRoleId = entity.getRoleid();
        info.mRoleName = entity.getRolename();
        info.mServerId = entity.getGser();
        info.mServerName = entity.getServername();

        String action = entity.getAction();

        if ("onscene".equalsIgnoreCase(action)) {
            String actionValue = entity.getActionvalue();
            if ("createrolescene".equalsIgnoreCase(actionValue)) {
                info.mAct = SdkGameDataInfo.GameDataAct.CREATEROLE_SCENE;
            } else if ("firstscene".equalsIgnoreCase(actionValue)) {
                info.mAct = SdkGameDataInfo.GameDataAct.GAMEFIRST_SCENE;
            }

        } else if ("access".equalsIgnoreCase(action)) {
            info.mAct = SdkGameDataInfo.GameDataAct.ENTRY_SERVER;
        } else if ("creterole".equalsIgnoreCase(action)) {
            info.mAct = SdkGameDataInfo.GameDataAct.CREATE_ROLE;
        } else if ("levelup".equalsIgnoreCase(action)) {
            info.mAct = SdkGameDataInfo.GameDataAct.ROLE_UPDATE;
            info.mLevel = entity.getActionvalue();
        }
        Log.e(TAG,info.toString());
        return info;

    }

    /**
     * data is not used. When init already happened, it re-fetches the URL through gameUrlCallback,
     * which logs in if H5 was already notified.
     */
    private void doInit(String data) {
        if (hasGameInit.get()) {
            finishProgress();
            getGameUrl(gameUrlCallback);
            return;
        }

        SdkInitInfo info = new SdkInitInfo();
        info.appid = YYH5SDKApp.APPID;
        info.debug = false;
        info.oritentation = YYH5SDKApp.ORIENTATION;
        DwSuperPlatform.init(this, info, resultNotifier);
    }

    private void finishProgress() {
    }

    /**
     * Dispatches on result.category: 0 init, 1 login, 2 logout, 3 pay, 4 exit, by what each branch
     * does.
     */
    private IResultListener resultNotifier = new IResultListener() {
        @Override
        public void onResult(DwResult result) {
            switch (result.category) {
                case 0:
                    Log.e("devlog","init");
                    // Marks the SDK as initialized whether or not init succeeded, so later doInit
                    // calls only re-fetch the URL.
                    hasGameInit.getAndSet(true);
                    finishProgress();
                    if (result.success) {
                        Log.e(TAG,"onResult: init success");
                        getGameUrl(gameUrlCallback);

                    } else {
                        Toast.makeText(MainActivity.this, "初始化失败", Toast.LENGTH_SHORT)
                                .show();
                        webView.sendCallbackInfo("onInitFailure", String.format(S_FORMAT_FAIL,
                                result.code, result.reason));
                    }
                    break;
                case 1:
                    hasGameInit.getAndSet(true);
                    loginResult = (SdkLoginResult) result;
                    if (loginResult.success) {
                        finishProgress();
                        // A successful login hides the splash image and passes the session id and
                        // account to H5.
                        imageView.setVisibility(View.GONE);
                        webView.sendCallbackInfo("onLoginSuccess", String.format
                                (S_FORMAT_LOGIN_SUC, loginResult.sessionId, loginResult.account));
                    } else {
                        // Clearing loginResult lets isConnected reload the page after a network
                        // return.
                        loginResult = null;
                        webView.sendCallbackInfo("onLoginFailure", String.format(S_FORMAT_FAIL,
                                result.code, result.reason));
                    }
                    break;
                case 2:

                    Log.e("devlog","CATEGORY_LOGOUT");
                    // Resetting hasNotistyH5 makes the next gameUrlCallback announce init again
                    // instead of logging in; the page reload runs on the UI thread.
                    hasNotistyH5 = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginResult = null;

                            webView.loadUrl(get11WanGameUrl(mUrl));
                            webView.sendCallbackInfo("onInitSuccess", String.format
                                    (S_FORMAT_INIT_SUC, mUrl));
                        }
                    });

                    break;
                case 3:
                    Log.e("devlog","CATEGORY_PAY");
                    if (result.success) {
                        webView.sendCallbackInfo("onPaySuccess", "");
                    } else {
                        webView.sendCallbackInfo("onPayFailure", String.format(S_FORMAT_FAIL,
                                result.code, result.reason));
                    }
                    break;
                case 4:
                    Log.e("devlog","CATEGORY_EXIT");
                    if (result.success) {
                        // Code 201 asks for confirmation, and 202 closes straight away; other
                        // codes and failed results do nothing.
                        if (result.code == 201) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setMessage("确认退出吗？");
                            builder.setTitle("提示");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Blanks the page before finishing and destroying the WebView;
                                    // an exception from destroy is printed and ignored.
                                    webView.loadUrl("about:blank");
                                    finish();
                                    if (webView != null) {
                                        try {
                                            webView.destroy();
                                        } catch (Exception e) {
                                            System.out.println("后台no kills");
                                        }
                                    }
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        } else if (result.code == 202) {
                            finish();
                        }
                    }

                    break;
            }

        }
    };

    private void doLogin() {
        // Without init it starts init instead; the login request is not repeated by this call.
        if (!hasGameInit.get()) {
            doInit("");
            return;
        }
        if(!isFinish_Splash)
            return;
        DwSuperPlatform.login(this);
    }

    private void doLogout() {
        DwSuperPlatform.logout(this);
    }

    private void doPay(SdkPayOrder order) {
        DwSuperPlatform.pay(this, order);
    }

    private void doExit() {
        DwSuperPlatform.exitGame(this);

    }

    private void report(SdkGameDataInfo info) {
        if(isInitSucc)
        DwSuperPlatform.reportGameData(this, info);
    }

    /**
     * Null means not logged in; set in category 1 and cleared on login failure and logout.
     */
    private SdkLoginResult loginResult = null;

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // SDK lifecycle calls are forwarded only after the init result has arrived, while the
        // WebView is always paused and resumed.
        if (hasGameInit.get()) {
            DwSuperPlatform.onPause(this);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        if (hasGameInit.get()) {
            DwSuperPlatform.onResume(this);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hasGameInit.get()) {
            DwSuperPlatform.onDestroy(this);
        }
        // Removing pending callbacks keeps splash steps and gotoPage from running after destroy.
        hasGameInit.getAndSet(false);
        mHideHandler.removeCallbacksAndMessages(null);
        if (netChangeEvent == this) {
            netChangeEvent = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the SDK exit flow, whose result returns as category 4.
        DwSuperPlatform.exitGame(this);
    }

    /**
     * Confirming finishes the activity and kills the whole process.
     */
    private void exitGameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认退出吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DwSuperPlatform.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DwSuperPlatform.onRestart(this);
    }

    /**
     * 网络连接变化的回调
     */
    @Override
    public void isConnected(boolean isConnected) {//网络恢复且未登录时，刷新页面
        // Reloads only while no login result is held, then calls onResume directly, which also
        // resumes the WebView and, after init, the SDK.
        if (isConnected && webView != null) {
            if (loginResult == null) {
                webView.reload();
                onResume();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /*------- splash items --*/
 private ImageView imageView;
    /**
     * The LinkedHashMap keeps insertion order, so images play as YYS0, YYS1, YYS2.
     */
    private Iterator<Map.Entry<Bitmap,Integer>> iterator;
    private void initImgs() {
         Properties prop=Utils.getImgProperties(this);
        // Without properties it returns before the iterator is set, so size_splash stays 0 and
        // gotoPage runs at once.
        if(prop==null)
            return;
        // Durations are milliseconds, defaulting to 1000; a parse failure keeps the default for
        // that entry and the ones after it, so "abc" for YYS1 leaves t1 and t2 at 1000.
        int t0=1000,t1=1000,t2=1000;
        try {
            t0=Integer.parseInt(prop.getProperty("YYS0.png","1000"));
            t1=Integer.parseInt(prop.getProperty("YYS1.png","1000"));
            t2=Integer.parseInt(prop.getProperty("YYS2.png","1000"));
         }catch (Exception exp){
            Log.e("gamelog",exp.getMessage());
        }
        // Images that fail to load are left out, and size_splash counts only those that loaded.
        Map<Bitmap,Integer> map = new LinkedHashMap<>();
        Bitmap bitmap0=Utils.getImgFromAsset(this,"YYS0.png");
        Bitmap bitmap1=Utils.getImgFromAsset(this,"YYS1.png");
        Bitmap bitmap2=Utils.getImgFromAsset(this,"YYS2.png");
        if(bitmap0!=null){
            map.put(bitmap0,t0);
        }
        if(bitmap1!=null){
            map.put(bitmap1,t1);
        }
        if(bitmap2!=null){
            map.put(bitmap2,t2);
        }
        iterator = map.entrySet().iterator();
        size_splash=map.size();
    }
private boolean isFinish_Splash=false;
    private int count=0;// 轮播计数
    /**
     * Each call shows the next image and schedules the next call after that image's duration;
     * after the last image, gotoPage runs instead. Durations 1000 and 2000 show image 0 at 0 ms,
     * image 1 at 1000 ms and run gotoPage at 3000 ms.
     */
    private void showImgs() {
        if(size_splash==0) {
            mHideHandler.postDelayed(gotoPage, 0);
        }

        if(iterator!=null&&iterator.hasNext()){
            count++;
            Map.Entry<Bitmap,Integer> entry=iterator.next();
            if(entry==null)
                return;
            Bitmap bitmap=entry.getKey();
            int time=entry.getValue();
            if(bitmap!=null){
                imageView.setImageBitmap(bitmap);
            }
            if(count>=size_splash){
                mHideHandler.postDelayed(gotoPage,time);
            }else{
                mHideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showImgs();
                    }
                },time);
            }

        }



     }
    /**
     * Marks the splash done, logs in if init already succeeded and H5 was notified, and in delayed
     * mode starts init with the stored JS payload.
     */
    private final Runnable gotoPage = new Runnable() {
        @Override
        public void run() {
            isFinish_Splash=true;
            if(isInitSucc&&hasNotistyH5) {
                Log.e(TAG,"闪屏结束通知");
                doLogin();
            }
            if(isInitDelay){
                Log.e(TAG,"闪屏结束才初始化 ");
                doInit(initData);
            }
        }
    };
    /**
     * Set from manifest meta in onCreate; true defers SDK init until gotoPage.
     */
    private boolean isInitDelay=false;
}
