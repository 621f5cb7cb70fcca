/*
 * Collects a one-time snapshot of device, screen, network and app identifiers into the public
 * fields of a lazily created singleton. It also builds a key-sorted parameter map from that
 * snapshot plus a given app id and channel. The constructor reads everything through
 * SdkGlobals.app, so that field must be set before the first getInstance call; SdkGlobals.init
 * sets it before calling getInstance. The values are read once and not refreshed afterwards.
 */
package com.duowan.supersdk.runtime;

import android.os.Build;
import android.provider.Settings;

import com.duowan.supersdk.util.CommonUtils;
import com.duowan.supersdk.util.UIUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Comparator;
import java.util.TreeMap;

public class DeviceInfo {

    private static DeviceInfo instance;

    public String platform = "Android";
    public String androidId;
    public String imei;
    public String serial;
    public int screenWidth;
    public int screenHeight;
    public String wlanMac;
    public String model;
    public String manufacturer;
    public String brand;
    public String board;
    public String product;
    public String device;
    public String hardware;
    public String appVersion;
    public String machineId;
    public String osVersion;

    /**
     * Each field is read exactly once here. The Context-based lookups dereference SdkGlobals.app
     * directly, so constructing while app is still null throws a NullPointerException on the first
     * line.
     */
    private DeviceInfo() {
        androidId = Settings.Secure.getString(SdkGlobals.app.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        imei = CommonUtils.getImei(SdkGlobals.app);
        serial = Build.SERIAL;
        screenWidth = UIUtils.getScreenWidth(SdkGlobals.app);
        screenHeight = UIUtils.getScreenHeight(SdkGlobals.app);
        wlanMac = readWlanMac();
        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        brand = Build.BRAND;
        board = Build.BOARD;
        product = Build.PRODUCT;
        device = Build.DEVICE;
        hardware = Build.HARDWARE;
        appVersion = CommonUtils.getAppVersion(SdkGlobals.app);
        machineId = DeviceIdentifier.getMachineId(SdkGlobals.app);
        osVersion = "android" + Build.VERSION.RELEASE;
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }

        return instance;
    }

    private String readWlanMac() {
        StringBuffer wlanAddr = new StringBuffer();
        try {
            // eth0 is tried before wlan0. If neither interface exists, or the one found reports no
            // hardware address, the fixed fallback string is returned instead.
            NetworkInterface ifc = NetworkInterface.getByName("eth0");
            if (ifc == null) {
                ifc = NetworkInterface.getByName("wlan0");
            }
            if (ifc == null) {
                return "02:00:00:00:00:02";
            }

            byte[] mac = ifc.getHardwareAddress();
            if (mac == null) {
                return "02:00:00:00:00:02";
            }
            for (byte b : mac) {
                // %02X on a byte gives two uppercase hex digits even for negative values, so bytes
                // 0x1A and 0xFF become 1A:FF: and the trailing colon is removed below.
                wlanAddr.append(String.format("%02X:", b));
            }
            if (wlanAddr.length() > 0) {
                wlanAddr.deleteCharAt(wlanAddr.length() - 1);
            }
            return wlanAddr.toString();
        }
        catch (SocketException e) {
            // A SocketException is only printed, and then the same fallback string is returned.
            e.printStackTrace();
        }
        return "02:00:00:00:00:02";
    }

    /**
     * 构建按键名排序的请求参数
     */
    public TreeMap<String, String> buildParams(String appId, String channel) {
        // The comparator is plain String.compareTo, so keys come out in natural order: appId,
        // channel, machine, mid, platform, time, version.
        TreeMap<String, String> params = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        params.put("appId", appId);
        params.put("channel", channel);
        params.put("platform", DeviceInfo.getInstance().platform);
        params.put("version", DeviceInfo.getInstance().appVersion);
        // machine is the brand and model joined with no separator.
        params.put("machine", DeviceInfo.getInstance().brand + DeviceInfo.getInstance().model);
        /* mid 由 machineId 与 IMEI 组成 */
        params.put("mid",  DeviceInfo.getInstance().machineId + "#" + DeviceInfo.getInstance().imei);
        params.put("time", ""+System.currentTimeMillis());
        return params;
    }

    @Override
    public String toString() {
        return "DeviceFinger{" +
                "type='" + platform + '\'' +
                ", android_id='" + androidId + '\'' +
                ", imei='" + imei + '\'' +
                ", serial='" + serial + '\'' +
                ", wlan_mac='" + wlanMac + '\'' +
                ", model='" + model + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", brand='" + brand + '\'' +
                ", board='" + board + '\'' +
                ", product='" + product + '\'' +
                ", device='" + device + '\'' +
                ", hardware='" + hardware + '\'' +
                ", width=" + screenWidth +
                ", height=" + screenHeight +
                ", version='" + appVersion + '\'' +
                ", mid='" + machineId + '\'' +
                '}';
    }
}
