/*
 * Holds the field set sent with every exception report and turns it into a signed URL query
 * string. One shared template, created as a ReportBean, is filled by init with device, app and
 * network details. Reporters clone it and set code, name, msg and time on the copy. gameInfo and
 * devInfo are built once, as JSON, in init, so later changes to their source fields do not reach
 * the report. The clone is shallow, but every field is a String or an int, so copies share no
 * mutable objects.
 */
package com.duowan.supersdk.excpreport.upload;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.duowan.supersdk.util.CommonUtils;
import com.duowan.supersdk.util.SdkConst;
import com.duowan.supersdk.util.UIUtils;
import com.google.gson.Gson;

import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.HashMap;

public class ReportData implements Cloneable {
    /**
     * Created eagerly as a ReportBean subclass instance, and getInstance always hands out this one
     * template.
     */
    private static ReportData instance = new com.duowan.supersdk.excpreport.report.ReportBean();

    private String productId;   //pid
    private int code;     // 异常码值|错误码 从1001开始
    private String name;         // 异常类型名称
    private String msg;            //异常message|错误信息
    /**
     * Serialised as 0 here. ReportSender rewrites hijack=0 to hijack=1 in the body when it falls
     * back to the IP.
     */
    private int hijack = 0;        //hijack==1 表示改用ip上报
    private int encrypt = 0;       //加密方式
    private String gameId;              //游戏ID
    private String channel;
    private String machine;
    private String mid;
    private String imei;
    private String uid;
    private String gameInfo;
    private String devInfo;
    private String extra;
    private String actTime;


    private String osVer;               //android版本信息
    private String osLang;
    private String mac;
    private String screen;
    private String netOper;
    private String netType;

    private String platform = "2";
    private String version;//游戏版本
    private String sdkVer;//SDK版本



    private String serverId;//游戏服区ID

    private String pkgName;

    /**
     * Protected, so new instances come only from subclasses or from clone.
     */
    protected ReportData() {

    }

    public static ReportData getInstance() {
        return instance;
    }

    /**
     * Must run before the first report. Until then gameInfo, devInfo, mid and similar fields are
     * null, and encode sends them as empty values.
     */
    public void init(Context context, String pid) {
        this.productId = pid;
        mid = com.duowan.supersdk.runtime.MidProvider.getMid(context);
        imei = CommonUtils.getImei(context);
        machine = Build.BRAND + " " + Build.MODEL;

        mac = getMacAddress();
        osVer = "android" + Build.VERSION.RELEASE;
        osLang = "java";
        screen = UIUtils.getScreenWidth(context) + "x" + UIUtils.getScreenHeight(context);
        netOper = CommonUtils.getNetworkOperator(context);
        // Concatenating with an empty string turns the network type into text.
        netType = "" + CommonUtils.getNetworkType(context);



        platform = "2";
        version = CommonUtils.getAppVersion(context);//游戏版本
        sdkVer = SdkConst.SDK_VERION;


        // Every report states server 0, since nothing in this class changes serverId after init.
        serverId = "0";//游戏服区ID，默认为0

        pkgName=context.getPackageName();

        encrypt = 0;
        // One map is reused for both JSON objects and cleared in between, so gameInfo keys do not
        // leak into devInfo. Gson writes HashMap entries in hash order, not insertion order.
        HashMap<String, String> tmpMap = new HashMap<String, String>(2);

        tmpMap.put("platform", platform);
        tmpMap.put("version", version);
        tmpMap.put("sdkVer", sdkVer);
        tmpMap.put("serverId", serverId);
        tmpMap.put("pkgName", pkgName);
        gameInfo = new Gson().toJson(tmpMap);
        tmpMap.clear();
        tmpMap.put("mac", mac);
        tmpMap.put("osVer", osVer);
        tmpMap.put("osLang", osLang);
        tmpMap.put("screen", screen);
        tmpMap.put("netOper", netOper);
        tmpMap.put("netType", netType);
        devInfo = new Gson().toJson(tmpMap);
        tmpMap.clear();
    }

    public String getProductId() {
        return productId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getChannel() {
        return this.channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getMachine() {
        return this.machine;
    }

    public String getMid() {
        return this.mid;
    }

    public String getImei() {
        return this.imei;
    }

    public int getHijack() {
        return this.hijack;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getGameInfo() {
        return this.gameInfo;
    }

    public String getDevInfo() {
        return this.devInfo;
    }


    public void setActTime(String actTime) {
        this.actTime = actTime;
    }

    public String getActTime() {
        return this.actTime;
    }

    public int getEncrypt() {
        return encrypt;
    }

    @Override
    public Object clone() {
        // The class implements Cloneable, so super.clone should not throw here. If it did, the
        // method would return null.
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String toQueryString() {
        StringBuffer parms = new StringBuffer();
        // Each value is URL-encoded, and null or empty becomes an empty value, so every key always
        // appears; a null msg yields "msg=&". encrypt is appended raw as an int.
        parms.append("pid=" + encode(getProductId())).append("&")
                .append("code=" + encode("" + getCode())).append("&")
                .append("name=" + encode(getName())).append("&")
                .append("msg=" + encode(getMsg())).append("&")
                .append("gameId=" + encode(getGameId())).append("&")
                .append("channel=" + encode(getChannel())).append("&")
                .append("machine=" + encode(getMachine())).append("&")
                .append("mid=" + encode(getMid())).append("&")
                .append("imei=" + encode(getImei())).append("&")
                .append("gameInfo=" + encode(getGameInfo())).append("&")
                .append("devInfo=" + encode(getDevInfo())).append("&")
                .append("hijack=" + encode("" + getHijack())).append("&")
                .append("uid=" + encode(getUid())).append("&")
                .append("extra=" + encode(getExtra())).append("&")
                .append("actTime=" + encode(getActTime())).append("&")
                .append("encrypt=" + getEncrypt()).append("&");

        // repTime is taken when the body is serialised, while actTime was set when the report was
        // built. A retried body keeps its first repTime.
        String timeStamp = "" + System.currentTimeMillis();
        parms.append("repTime=" + timeStamp).append("&")
                .append("sign=" + sign(timeStamp));
        return parms.toString();
    }

    /**
     * Signs the unencoded pid, code and repTime joined with no separators, followed by a fixed
     * suffix, using CommonUtils.digest. For example, pid 12, code 1001 and repTime 5000 give
     * "pid=12code=1001repTime=5000" plus the suffix.
     */
    private String sign(String repTime) {

        StringBuffer stringBuffer = new StringBuffer(2);

        stringBuffer.append("pid=" + getProductId()).append("code=" + getCode()).append("repTime=" + repTime).append("SIGN_SALT_PLACEHOLDER");

        return CommonUtils.digest(stringBuffer.toString());
    }

    /**
     * A null input, an empty input and an encoding failure all give an empty string.
     */
    private String encode(String message) {
        try {
            if (TextUtils.isEmpty(message))
                return "";
            return URLEncoder.encode(message, "utf-8");
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Tries eth0 first, then wlan0. It returns the fixed fallback string if neither interface
     * exists, the hardware address is null, or a lookup throws.
     */
    private String getMacAddress() {
        StringBuffer stringBuffer = new StringBuffer();

        try {

            NetworkInterface networkInterface = NetworkInterface
                    .getByName("eth0");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }

            if (networkInterface == null) {
                return "02:00:00:00:00:02";
            }

            byte[] addr = networkInterface.getHardwareAddress();
            if (addr == null) {
                return "02:00:00:00:00:02";
            }

            for (byte b : addr) {
                // Each byte becomes two uppercase hex digits and a colon, including negative
                // bytes. For example, bytes 0x0A and 0xFF give "0A:FF:" before trimming.
                stringBuffer.append(String.format("%02X:", b));
            }
            // Drops the trailing colon. An empty address array leaves an empty string.
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "02:00:00:00:00:02";
        }

        return stringBuffer.toString();

    }

}
