/*
 * Holds the common report fields in one process-wide instance and turns each event into a signed,
 * URL-encoded query string. Construction fills device fields from DeviceFinger and starts a
 * ReportQueue; later setters from Report change game, user and source fields. Each report call
 * stamps the action fields onto the shared state, copies every field into a map, encodes the
 * non-empty ones and hands the string to the queue. Because the fields are shared, report is
 * synchronized so one event's action values are not mixed into another's map.
 */
package com.duowan.supersdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.duowan.supersdk.app.DeviceFinger;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.util.JUtils;
import com.duowan.supersdk.util.SdkConst;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class ReportAgent {

	private static ReportAgent instance;

	private ReportQueue mTaskQueue;

	/**
	 * Base URL that first attempts use; the encoded params are appended directly after the "?".
	 */
	public static String HI_URL = "https://ylog.example/c.gif?";

	public static String HI_IP_URL = "http://203.0.113.232/c.gif?";

    /**
     * Fallback URL pattern; getRandomIpUrl fills the %d.
     */
    public static String IP_URL_FORMAT = "http://203.0.113.%d/c.gif?";

	/**
	 * Always written first as act=... and also fed into the key hash.
	 */
	private static String HI_ACT = "ddmgevent";

	private String act = HI_ACT;

	// 时间戳，单位：s
	private long time;

	// 校验码，由HI_ACT+时间戳+签名盐做md5后转小写
	private String key;

	// 用户标识
	private long uid = 0;

	// 设备标识
	private String imei;

	// 手机mac地址
	private String mac;

	// 游戏版本号
	private String ver;

	// sdk版本号
	private String sdkver = SdkConst.SDK_VERION;

	// 系统类型
	private int sys = 2;

	// 手机品牌
	private String sjp;

	// 手机系统版本号
	private String mbos;

	// 手机基础软件版本
	private String mbl = "java";

	// 分辨率
	private String sr;

	// 手机所属运营商代码
	private String ntm;

	// 网络类型
	private int net = 0;

	// 游戏代码
	private String gameid;

	// 游戏数据服务器ID
	private String gser;

	// sti 应用标示
	private String sti;

	// 来源
	private String rso;

	// 透传数据
	private String extra;

	// 动作标志
	private String action;

	// 事件发生时间
	private long actime;

	// 角色id
	private String roleid;

	// 角色名
	private String rolename;

	// 动作对应的值,如角色等级数值
	private String actionvalue;

	// 广告id
	private String advertid;

	// sdk原始渠道来源
	private String source;

	// 无固定渠道SDk唯一标识
	private String tuid = "0";

	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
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

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getSdkver() {
		return sdkver;
	}

	public void setSdkver(String sdkver) {
		this.sdkver = sdkver;
	}

	public int getSys() {
		return sys;
	}

	public void setSys(int sys) {
		this.sys = sys;
	}

	public String getSjp() {
		return sjp;
	}

	public void setSjp(String sjp) {
		this.sjp = sjp;
	}

	public String getMbos() {
		return mbos;
	}

	public void setMbos(String mbos) {
		this.mbos = mbos;
	}

	public String getMbl() {
		return mbl;
	}

	public void setMbl(String mbl) {
		this.mbl = mbl;
	}

	public String getSr() {
		return sr;
	}

	public void setSr(String sr) {
		this.sr = sr;
	}

	public String getNtm() {
		return ntm;
	}

	public void setNtm(String ntm) {
		this.ntm = ntm;
	}

	public int getNet() {
		return net;
	}

	public void setNet(int net) {
		this.net = net;
	}

	public String getGameid() {
		return gameid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public String getGser() {
		return gser;
	}

	public void setGser(String gser) {
		this.gser = gser;
	}

	public String getSti() {
		return sti;
	}

	public void setSti(String sti) {
		this.sti = sti;
	}

	public String getRso() {
		return rso;
	}

	public void setRso(String rso) {
		this.rso = rso;
	}

	public String getExtra() {
		return extra;
	}

	/**
	 * Called on every report, so the extra value is chosen per event.
	 */
	public void setExtra(String extra) {
		// A non-empty value is this report's extra. Null or empty input gives the imei/tuid JSON
		// again, so an earlier report's extra is not sent with a later one.
		if (!TextUtils.isEmpty(extra))
			this.extra = extra;
		else
			freshExtraInfo();
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public long getActime() {
		return actime;
	}

	public void setActime(long actime) {
		this.actime = actime;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public String getActionvalue() {
		return actionvalue;
	}

	public void setActionvalue(String actionvalue) {
		this.actionvalue = actionvalue;
	}

	public String getAdvertid() {
		return advertid;
	}

	public void setAdvertid(String advertid) {
		this.advertid = advertid;
	}

	public String getSource() {
		return this.source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTuid() {
		return tuid;
	}

	/**
	 * Rebuilds extra so the JSON carries the new tuid.
	 */
	public void setTuid(String tuid) {
		this.tuid = tuid;
		freshExtraInfo();
	}

	private void freshExtraInfo() {
		// 由于imei是在获取器中初始化，所以必须等于获取器初始化后才能运行
		extra = String.format("{\"imei\":\"%s\",\"tuid\":\"%s\"}",
				DeviceFinger.getDeviceFinger().imei, getTuid());
	}

	/**
	 * Private so that getInstance is the only way in; the queue is started before any report can
	 * be added.
	 */
	private ReportAgent(Context context) {
		initReport(context);
		mTaskQueue = new ReportQueue();
		mTaskQueue.startQueue();
	}

	/**
	 * The context is used only on the first call; later calls return the existing agent and ignore
	 * their argument.
	 */
	public static synchronized ReportAgent getInstance(Context context) {
		if (instance == null) {
			instance = new ReportAgent(context);
		}
		return instance;
	}

	/**
	 * nextInt(6) yields 0 to 5 and the % 6 leaves it unchanged, so the last number is 232 to 237;
	 * e.g. 3 gives 235.
	 */
	public static String getRandomIpUrl() {
		Random rand = new Random();
		int s = rand.nextInt(6) % (6);
		return String.format(IP_URL_FORMAT, s + 232);
	}

	/**
	 * Runs once from the constructor, so device, carrier and network values are those seen at
	 * start and are not refreshed later.
	 */
	public void initReport(Context context) {

		// The imei field takes DeviceFinger's mid, while the extra JSON uses DeviceFinger's imei.
		setImei(DeviceFinger.getDeviceFinger().mid);

		setMac(DeviceFinger.getDeviceFinger().wlan_mac);

		setVer(DeviceFinger.getDeviceFinger().version);

		setSjp(DeviceFinger.getDeviceFinger().brand + " "
				+ DeviceFinger.getDeviceFinger().model);

		setMbos(DeviceFinger.getDeviceFinger().os);

		setSr(DeviceFinger.getDeviceFinger().width + "x"
				+ DeviceFinger.getDeviceFinger().height);

		setNtm(JUtils.getMobileOpe(context));

		setNet(JUtils.getNetworkType(context));

		freshExtraInfo();

		// Default source tag, replaced when Report.setResouce is called after init.
		setRso("duowan");
	}

	/**
	 * A null info is ignored; empty fields are set to "", which encodeParams then leaves out of
	 * the query.
	 */
	public void freshGameInfo(SdkGameDataInfo info) {
		if (info != null) {
			if (!JUtils.empty(info.mRoleId)) {
				setRoleid(info.mRoleId);
			} else {
				setRoleid("");
			}

			if (!JUtils.empty(info.mRoleName)) {
				setRolename(info.mRoleName);
			} else {
				setRolename("");
			}

			if (!JUtils.empty(info.mServerId)) {
				setGser(info.mServerId);
			} else {
				setGser("");
			}
		}
	}

	/**
	 * Writes all per-event fields before getParamHash reads them; report holds the lock across
	 * both.
	 */
	private void setAction(String action, String actionvalue, String extra) {
		setAction(action);
		setActionvalue(actionvalue);
		setExtra(extra);
		setActime(System.currentTimeMillis());
	}

	/**
	 * Output starts with act=HI_ACT, then &key=value for each non-empty entry, both sides UTF-8
	 * URL-encoded. HashMap order decides the order of the remaining pairs, so it is not fixed.
	 */
	private String encodeParams(HashMap<String, String> hash) {
		StringBuffer params = new StringBuffer();
		params.append("act=" + HI_ACT);
		for (Map.Entry<String, String> entry : hash.entrySet()) {
			try {
				if (!JUtils.empty(entry.getValue())) {
					params.append('&');
					params.append(URLEncoder.encode(entry.getKey(),
							"utf-8"));
					params.append('=');
					params.append(URLEncoder.encode(entry.getValue(),
							"utf-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return params.toString();
	}

	private HashMap<String, String> getParamHash() {
		HashMap<String, String> hash = new HashMap<String, String>();
		// Seconds, unlike actime, which is milliseconds.
		long time = System.currentTimeMillis() / 1000;
		hash.put("time", time + "");
		// The key is the lowercase md5 of HI_ACT, the same seconds value and a fixed salt; e.g.
		// time 1000 hashes "ddmgevent1000" followed by the salt.
		hash.put("key",
				JUtils.md5(HI_ACT + time + "REPORT_SIGN_SALT").toLowerCase());
		// Numeric fields always produce non-empty text, so uid "0", sys and net are sent even when
		// unset.
		hash.put("uid", getUid() + "");
		hash.put("imei", getImei());
		hash.put("mac", getMac());
		hash.put("ver", getVer());
		hash.put("sdkver", getSdkver());
		hash.put("sys", getSys() + "");
		hash.put("sjp", getSjp());
		hash.put("mbos", getMbos());
		hash.put("mbl", getMbl());
		hash.put("sr", getSr());
		hash.put("ntm", getNtm());
		hash.put("net", getNet() + "");
		hash.put("gameid", getGameid());
		hash.put("gser", getGser());
		hash.put("rso", getRso());
		hash.put("extra", getExtra());
		hash.put("action", getAction());
		hash.put("actime", getActime() + "");
		hash.put("roleid", getRoleid());
		hash.put("rolename", getRolename());
		hash.put("actionvalue", getActionvalue());
		hash.put("advertid", getAdvertid());
		hash.put("source", getSource());
		return hash;
	}

	/**
	 * Empty actions are dropped without changing any field.
	 */
	public synchronized void report(String action, String actionvalue,
			String extra) {
		if (!JUtils.empty(action)) {
			setAction(action, actionvalue, extra);
			String param = encodeParams(getParamHash());
			mTaskQueue.addReport(HI_URL, param);
		}
	}
	
	/**
	 * Safe to call before the queue exists; it only stops the queue's thread.
	 */
	public void quit(){
		if(mTaskQueue != null)
			mTaskQueue.quit();
	}
}
