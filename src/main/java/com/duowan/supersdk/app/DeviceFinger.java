/*
 * Takes a one-time snapshot of device, build, screen and app identifiers into public fields,
 * reading through TModule.gMainContext, so that context must be set before the first
 * getDeviceFinger call. getDeviceFinger creates the shared instance on first use and returns the
 * same one afterwards. getDeviceInfo turns some of those fields, plus the caller's app and channel
 * ids and the current time, into a key-sorted parameter map.
 */
package com.duowan.supersdk.app;

import android.provider.Settings;

import com.duowan.supersdk.util.JUtils;
import com.duowan.supersdk.util.UIUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Comparator;
import java.util.TreeMap;

public class DeviceFinger {

	private static DeviceFinger intance;
	public String type = "Android";
	public String android_id;
	public String imei;
	public String serial;
	public String wlan_mac;
	public String model;
	public String manufacturer;
	public String brand;
	public String board;
	public String product;
	public String device;
	public String hardware;
	public String version;
	public int width;
	public int height;
	public String mid;
	public String os;

	/**
	 * Every value is read once here and never refreshed, so the fields reflect the device and app
	 * as they were on first access.
	 */
	private DeviceFinger() {
		android_id = Settings.Secure.getString(TModule.gMainContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		imei = JUtils.getImei(TModule.gMainContext);
		serial = android.os.Build.SERIAL;
		width = UIUtils.getScreenWidth(TModule.gMainContext);
		height = UIUtils.getScreenHeight(TModule.gMainContext);
		wlan_mac = getWlan_mac();
		model = android.os.Build.MODEL;
		manufacturer = android.os.Build.MANUFACTURER;
		brand = android.os.Build.BRAND;
		board = android.os.Build.BOARD;
		product = android.os.Build.PRODUCT;
		device = android.os.Build.DEVICE;
		hardware = android.os.Build.HARDWARE;
		version = JUtils.getVersionName(TModule.gMainContext);
		mid = DwUidManager.fetchUUid(TModule.gMainContext);
		os = "android"+android.os.Build.VERSION.RELEASE;
	}

	public static DeviceFinger getDeviceFinger() {
		if (intance == null) {
			intance = new DeviceFinger();
		}
		return intance;
	}

	/**
	 * Tries eth0 before wlan0, and falls back to a fixed placeholder address when neither
	 * interface exists, the hardware address is null, or the lookup throws.
	 */
	private String getWlan_mac() {
		String mac = "";
		StringBuffer buf = new StringBuffer();
		try {
			NetworkInterface netInterface = NetworkInterface.getByName("eth0");
			if (netInterface == null) {
				netInterface = NetworkInterface.getByName("wlan0");
			}
			if (netInterface == null) {
				mac = "02:00:00:00:00:02";
			} else {
				byte[] addr = netInterface.getHardwareAddress();
				if (addr == null) {
					// 无法读取硬件地址时使用默认值
					return "02:00:00:00:00:02";
				}
				for (byte b : addr) {
					// Each byte becomes two uppercase hex digits and a colon, with negative bytes
					// printed unsigned, so {0x0A, -85} builds "0A:AB:".
					buf.append(String.format("%02X:", b));
				}
				// Strips the trailing colon, giving "0A:AB"; a zero-length address skips this and
				// yields an empty string.
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				mac = buf.toString();
			}
		} catch (SocketException e) {
			e.printStackTrace();
			mac = "02:00:00:00:00:02";
		}
		return mac;
	}
	
	/**
	 * 
	 * 构造参数
	 * 
	 */
	public TreeMap<String, String> getDeviceInfo(String appId,String channelId){
		// Natural string order, so keys iterate alphabetically: appId, channel, machine, mid,
		// platform, time, version.
		TreeMap<String, String> params = new TreeMap<String, String>(new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		});

		params.put("appId", appId);
		params.put("channel", channelId);
		// The private constructor runs only from getDeviceFinger, so these calls return this same
		// object.
		params.put("platform", getDeviceFinger().type);
		params.put("version", getDeviceFinger().version);
		// Brand and model are joined with no separator, and mid and imei with "#"; a null field
		// appears as the text null.
		params.put("machine", getDeviceFinger().brand + getDeviceFinger().model);
		params.put("mid", getDeviceFinger().mid + "#" + getDeviceFinger().imei);
		params.put("time", System.currentTimeMillis() + "");
		
		return params;
	}

	@Override
	public String toString() {
		// Lists every field except os.
		return "DeviceFinger{" + "type='" + type + '\'' + ", android_id='" + android_id + '\'' + ", imei='"
				+ imei + '\'' + ", serial='" + serial + '\'' + ", wlan_mac='" + wlan_mac + '\'' + ", model='" + model
				+ '\'' + ", manufacturer='" + manufacturer + '\'' + ", brand='" + brand + '\'' + ", board='" + board
				+ '\'' + ", product='" + product + '\'' + ", device='" + device + '\'' + ", hardware='" + hardware + '\''
				+ ", width=" + width + ", height=" + height + ", version='" + version + '\'' + ", mid='"
				+ mid + '\'' + '}';
	}
	
	
}
