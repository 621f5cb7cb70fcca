/*
 * Builds analytics events and hands them to a ReportUploader as URL query strings. The single
 * instance keeps device fields loaded once from DeviceInfo plus game, role and user fields set
 * over time; track stamps the action, value, extra and time onto that shared state, flattens every
 * field into a map, encodes the non-empty ones and passes the query with the primary url to the
 * uploader started in the constructor. Because event fields live on the instance, track is
 * synchronized so two calls do not interleave.
 */
package com.duowan.supersdk.report2;

import android.content.Context;
import android.text.TextUtils;

import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.runtime.DeviceInfo;
import com.duowan.supersdk.util.CommonUtils;
import com.duowan.supersdk.util.SdkConst;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class ReportClient {

	public static String url = "https://log.report.example/c.gif?";
	public static String backupUrl = "http://203.0.113.232/c.gif?";
	// 备用上报地址格式，末段随机选取
	public static String urlFormat = "http://203.0.113.%d/c.gif?";
	private static String eventActPrefix = "ddmgevent";
	private static ReportClient instance;

	private String eventName = eventActPrefix;
	private String imei;
	private String mac;
	private long uid = 0l;
	private String version;
	private String sdkVersion = SdkConst.SDK_VERION;
	private int sys = 2;
	private String model;
	private String osVersion;
	private String platform = "java";
	private String screenResolution;
	private String networkName;
	private int networkType = 0;
	private String gameId;
	private String serverId;
	private String company;
	private String extra;
	private String action;
	private long actionTime;
	private String roleId;
	private String roleName;
	private String actionValue;
	private String advertId;
	private String tuid = "0";  //用户的tuid
	private String source;

	private ReportClient(Context context) {
		loadDeviceInfo(context);
		tracker = new ReportUploader();
		tracker.start();
	}

	/**
	 * Synchronized so at most one instance is created; the context is used only on the first call
	 * and ignored afterwards.
	 */
	public synchronized static ReportClient getInstance(Context context) {
		if (instance == null)
			instance = new ReportClient(context);

		return instance;
	}

	private ReportUploader tracker;

	/**
	 * nextInt(6) already yields 0 to 5, so the modulo changes nothing and the last octet lands in
	 * 232 to 237; a draw of 3 gives 235.
	 */
	public static String randomUrl() {
		Random random = new Random();
		int pos = random.nextInt(6) % 6 + 232;
		return String.format(urlFormat, pos);
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getImei() {
		return imei;
	}

	public String getMac() {
		return mac;
	}

	public String getVersion() {
		return version;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public int getSys() {
		return sys;
	}

	public String getModel() {
		return model;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getPlatform() {
		return platform;
	}

	public String getScreenResolution() {
		return screenResolution;
	}

	public String getNetworkName() {
		return networkName;
	}

	public int getNetworkType() {
		return networkType;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getExtra() {
		return extra;
	}

	/**
	 * A null or empty extra gives the JSON from buildExtra again, so an event without its own extra
	 * does not carry an earlier event's.
	 */
	public void setExtra(String extra) {
		if (!TextUtils.isEmpty(extra))
			this.extra = extra;
		else
			buildExtra();
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public long getActionTime() {
		return actionTime;
	}

	public void setActionTime(long actionTime) {
		this.actionTime = actionTime;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getActionValue() {
		return actionValue;
	}

	public void setActionValue(String actionValue) {
		this.actionValue = actionValue;
	}

	public String getAdvertId() {
		return advertId;
	}

	public void setAdvertId(String advertId) {
		this.advertId = advertId;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTuid() {
		return tuid;
	}

	public void setTuid(String tuid) {
		// Rebuilds extra so it carries the new tuid; a later event with its own extra replaces it.
		this.tuid = tuid;
		
		buildExtra();
	}

	/**
	 * 生成通用参数到extra
	 */
	private void buildExtra(){
		// Yields for example {"imei":"X","tuid":"0"}, taking imei from DeviceInfo.imei, while the
		// imei field uses DeviceInfo.machineId.
		extra = String.format("{\"imei\":\"%s\",\"tuid\":\"%s\"}",DeviceInfo.getInstance().imei,getTuid());
	}
	
	/**
	 * 加载上报必要的设备信息
	 */
	public void loadDeviceInfo(Context context){
		imei = DeviceInfo.getInstance().machineId;
		mac = DeviceInfo.getInstance().wlanMac;
		version = DeviceInfo.getInstance().appVersion;
		// Brand and model are joined by a space, and the resolution is width x height, such as
		// 1080x1920.
		model = DeviceInfo.getInstance().brand+" "+DeviceInfo.getInstance().model;
		osVersion = DeviceInfo.getInstance().osVersion;
		screenResolution = DeviceInfo.getInstance().screenWidth+"x"+DeviceInfo.getInstance().screenHeight;
		networkName = CommonUtils.getNetworkName(context);
		networkType = CommonUtils.getNetworkType(context);
		buildExtra();
		company = "examplecorp";
	}

	/**
	 * 应用游戏数据到上报数据中
	 */
	public void applyGameData(SdkGameDataInfo info){
		// A null info leaves role and server untouched; otherwise all three are overwritten and
		// missing values become empty strings, so a previous role or server does not carry over.
		if(info != null){
			if(!CommonUtils.isEmpty(info.mRoleId)){
				setRoleId(info.mRoleId);
			}else{
				setRoleId("");
			}
			
			if(!CommonUtils.isEmpty(info.mRoleName)){
				setRoleName(info.mRoleName);
			}else{
				setRoleName("");
			}
			
			if(!CommonUtils.isEmpty(info.mServerId)){
				setServerId(info.mServerId);
			}else{
				setServerId("");
			}
		}
	}
	
	/**
	 * Overwrites the shared event fields for the next buildParams; actionTime is in milliseconds,
	 * while the time parameter from buildParams is in seconds.
	 */
	private void recordEvent(String action, String actionValue, String extraInfo) {
		setAction(action);
		setActionValue(actionValue);
		setExtra(extraInfo);
		setActionTime(System.currentTimeMillis());
	}

	/**
	 * 将参数编码为上报的查询串，跳过空值
	 */
	private String encodeParams(HashMap<String, String> params) {
		StringBuffer sb = new StringBuffer();
		// The act pair is always first; the rest follow HashMap iteration order, which is
		// unspecified.
		sb.append("act=").append(eventActPrefix);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			try {
				// Values that CommonUtils.isEmpty rejects are dropped; keys and values are
				// URL-encoded as UTF-8, so "a b" becomes a+b. UTF-8 is supported on every Java
				// platform, so the catch does not fire in practice.
				if (!CommonUtils.isEmpty(entry.getValue())) {
					sb.append('&').append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
							.append(URLEncoder.encode(entry.getValue(), "utf-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	private HashMap<String, String> buildParams() {
		HashMap<String, String> params = new HashMap<String, String>();

		// time and key share currTime, so the key is the lowercased digest of the prefix, that
		// seconds value and a fixed suffix concatenated.
		long currTime = System.currentTimeMillis() / 1000;
		params.put("time", currTime + "");
		params.put("key", CommonUtils.digest(eventActPrefix + currTime + "YOUR_REPORT_SALT").toLowerCase());

		// Numeric fields always produce non-empty strings, so uid is sent as 0 until setUid runs.
		params.put("uid", getUid() + "");
		params.put("imei", getImei());
		params.put("mac", getMac());
		params.put("ver", getVersion());

		params.put("sdkver", getSdkVersion());
		params.put("sys", getSys() + "");
		params.put("sjp", getModel());
		params.put("mbos", getOsVersion());
		params.put("mbl", getPlatform());
		params.put("sr", getScreenResolution());
		params.put("ntm", getNetworkName());
		params.put("net", getNetworkType() + "");

		params.put("gameid", getGameId());
		params.put("gser", getServerId());
		params.put("rso", getCompany());
		params.put("extra", getExtra());

		params.put("action", getAction());
		params.put("actime", getActionTime() + "");

		params.put("roleid", getRoleId());
		params.put("rolename", getRoleName());
		params.put("actionvalue", getActionValue());

		params.put("advertid", getAdvertId());
		params.put("source", getSource());
		
		return params;
	}

	public synchronized void track(String action, String actionValue, String extra) {
		// 上报动作不能为空
		if (CommonUtils.isEmpty(action))
			return;

		// Reached only with a non-empty action, so a rejected call leaves every event field as it
		// was.
		recordEvent(action, actionValue, extra);

		HashMap<String, String> params = buildParams();
		String query = encodeParams(params);

		// Always sent to the primary url.
		tracker.report(url, query);
	}
}
