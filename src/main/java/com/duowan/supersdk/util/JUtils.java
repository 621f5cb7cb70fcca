/*
 * Static Android helpers for the SDK: MD5 hex digests of strings and files, device and network
 * details, app metadata, the debug flag, size formatting and toasts. Channel data flows in two
 * steps. First, saveChannelFile copies the META-INF properties file from the installed APK into
 * the app's files directory. Then getChannelFormFile, getInsideChannelFormFile and
 * getAdvertidFromFile each read one key from that copy, so they return "" until the copy exists.
 * getChannelIdFromMetaInfo takes a different route and reads the channel from the name of a marker
 * entry inside the APK.
 */
package com.duowan.supersdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.duowan.supersdk.app.TModule;
import com.duowan.supersdk.core.ProxySdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressLint("DefaultLocale")
public class JUtils {

    /**
     * Serves as both the entry name under META-INF in the APK and the file name of the copy in the
     * files directory.
     */
    private static String channel_file = "yy_adcenter3.properties";
    /**
     * The three keys below are looked up in the copied properties file by the getters further
     * down.
     */
    private static String CHANNEL_KEY = "Adcenter.channel";
    private static String ADVERTID_KEY = "Adcenter.advertId";
    private static String INSIDE_CHANNEL_KEY = "Adcenter.sdksource";


    /**
     * Hashes the string's bytes in the platform default charset and returns lowercase hex, or ""
     * if MD5 is unavailable. The argument must be non-null.
     */
    public static String md5(String s){
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] resultBytes = md5.digest(s.getBytes());
            sb.append(bytesToHexString(resultBytes));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(JUtils.class, e);
        }
        return sb.toString();
    }


    /**
     * Prints each byte as two lowercase hex digits. For example, byte -1 masks to 255 and gives
     * "ff", and byte 10 gives "a", padded to "0a". A null array gives "".
     */
    public static String bytesToHexString(byte[] bytes) {
        if(bytes == null)
            return "";

        StringBuffer sb = new StringBuffer();
        for (byte b : bytes) {
            int value = ( b & 0xff );
            if (value < 16){
                sb.append("0");
            }
            sb.append(Integer.toHexString(value));
        }
        return sb.toString();
    }

    /**
     * Streams the file through the digest in 8 KB chunks. A null file gives null. A missing or
     * unreadable file gives "", because the hex is appended only after the whole read succeeds.
     */
    public static String fileMd5(File file) {
        if(file == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();

        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            byte[] rbuf = new byte[8192];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int rblen = 0;
            while( (rblen = fis.read(rbuf)) != -1 ) {
                md5.update(rbuf, 0, rblen);
            }

            sb.append(bytesToHexString(md5.digest()));
        } catch (FileNotFoundException e) {
            LogUtil.error(JUtils.class, e);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(JUtils.class, e);
        } catch (IOException e) {
            LogUtil.error(JUtils.class, e);
        } finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns the TelephonyManager device id. It returns "" when the id is null or empty, or when
     * any exception occurs, such as a missing permission or a null context.
     */
    public static String getImei(Context context) {
        String ret = "";
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            ret = tm.getDeviceId();
            if(ret != null && ret.length() > 0){
            }else
                ret = "";
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("getImei", e);
            ret = "";
        }

        return ret;
    }
    

    /**
     * Falls back to "noVersion" only when the package lookup throws NameNotFoundException.
     */
    public static String getVersionName(Context c)
    {
        String version = "noVersion";
        try {
            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    /**
     * Appends toString() of each argument in order, so every argument must be non-null.
     */
    public static String combineStr(Object ... objects) {
        StringBuilder sb = new StringBuilder();
        for(Object s : objects) {
            sb.append(s.toString());
        }
        return sb.toString();
    }

    public static boolean externalStorageExist() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        return state.equalsIgnoreCase(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns null for a null context or a failed lookup, and "" when the key is absent or its
     * value is null. Otherwise it returns the value's toString(), so numeric meta-data comes back
     * as its decimal text.
     */
    public static String getApplicationMeta(Context context, String metaName) {
        String meta = null;
        try {
            if (context != null) {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (null != info && info.metaData != null) {
                    Object obj = info.metaData.get(metaName);
                    meta = obj == null ? "" : obj.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("JUtils", e);
            LogUtil.error("JUtils", e.toString());
        }
        return meta;
    }

    /**
     * Scans the APK entries for the first name that starts with "META-INF/yyplaysdkchl_". For
     * example, an entry "META-INF/yyplaysdkchl_abc" yields "abc".
     */
    public static String getChannelIdFromMetaInfo(Context context) {
        String chl_appex = "yyplaysdkchl_";
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String key = "META-INF/" + chl_appex;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if(entryName.startsWith(key)){
                    ret = entryName;
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        LogUtil.warn("devlog","channel="+ ret);
        // The length check gives "" both when no entry matched (ret is still "") and when the
        // entry name is exactly the prefix with nothing after it.
        return ret.length() > key.length() ? ret.substring(key.length()) : "";
    }

    public static String getChannelId(Context context) {
        // Reads the channel from the copied properties file, not from the META-INF marker entry,
        // so saveChannelFile must have run first.
        return getChannelFormFile(context);
    }


    /**
     * Copies META-INF/yy_adcenter3.properties from the APK over the copy in the files directory.
     * If the APK has no such entry, it deletes any earlier copy so the getters cannot read stale
     * values. I/O errors are printed, not thrown.
     */
    public static void saveChannelFile(Context context){
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        InputStream bis = null;
        OutputStream bos = null;

        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();

            // This flag is needed because entry keeps the last scanned entry even when no name
            // matched.
            boolean has_ad3_file = false;
            ZipEntry entry = null;
            String entryName = null;
            while (entries.hasMoreElements()) {
                entry = entries.nextElement();
                entryName = entry.getName();
                if (entryName.equals("META-INF/" + channel_file)) {
                    has_ad3_file = true;
                    break;
                }
            }

            if(has_ad3_file) {
                bis = zipfile.getInputStream(entry);
                // Opening without append mode truncates any earlier copy before writing.
                bos = new FileOutputStream(getDataChlDirectory(context));
                int len = 1024;
                byte[] buf = new byte[len];
                int hasReaded = -1;
                while ((hasReaded = bis.read(buf, 0, len)) != -1) {
                    bos.write(buf, 0, hasReaded);
                }
                bos.flush();
            } else {
                LogUtil.info("devlog","delete old channel file");
                new File(JUtils.getDataChlDirectory(context)).delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so one failed close does not stop the others
            // from closing.
            if(bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Returns the Adcenter.channel value. It gives "" when the file is missing or unreadable, and
     * null when the file loads but has no such key. The return inside the try still runs the
     * finally block, which closes the stream.
     */
    public static String getChannelFormFile(Context context) {
        String file = JUtils.getDataChlDirectory(context);

        Properties pps = new Properties();
        InputStream fis = null;
        try {
            fis = new FileInputStream(file);
            pps.load(fis);
            return pps.getProperty(CHANNEL_KEY);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Follows the same pattern as getChannelFormFile, but for Adcenter.sdksource, and also catches
     * any Exception.
     */
    public static String getInsideChannelFormFile(Context context) {
        String file = JUtils.getDataChlDirectory(context);

        Properties pps = new Properties();
        InputStream fis = null;
        try {
            fis = new FileInputStream(file);
            pps.load(fis);
            return pps.getProperty(INSIDE_CHANNEL_KEY);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    public static String getAdvertidFromFile(Context context) {
        String file = JUtils.getDataChlDirectory(context);

        Properties pps = new Properties();
        InputStream fis = null;
        try {
            fis = new FileInputStream(file);
            pps.load(fis);
            return pps.getProperty(ADVERTID_KEY);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Builds the path "<filesDir>/yy_adcenter3.properties". It returns "" when getFilesDir fails,
     * for example with a null context, and callers then fail to open that empty path.
     */
    private static String getDataChlDirectory(Context context) {
        StringBuffer sb = new StringBuffer();
        try {
            sb.append(context.getFilesDir().getAbsolutePath());
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }

        sb.append(File.separator);
        sb.append(channel_file);
        return sb.toString();
    }


    public static boolean empty(CharSequence s) {
        // Treats both null and zero length as empty.
        return s == null || s.length() == 0;
    }
    
    public static void toast(final String msg){
		// The message is captured by the anonymous Runnable, which is why the parameter is final.
		// The toast uses the ProxySdk context.
		TModule.runAsync(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ProxySdk.createIntance().getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
    }

    /**
     * Works like the overload below but uses the ProxySdk context. It is true only for the
     * CONNECTED state, so a network that is still connecting counts as false.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ProxySdk.createIntance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                return true;
            }
        }

        return false;
    }

    public static boolean isNetworkConnected(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                return true;
            }
        }

        return false;
    }

    
    /**
     * 是否为Debug模式
     * @param context
     * @return
     */
    public static boolean isDebugMode(Context context){    	
        // Returns false for a null context or a failed package lookup. Otherwise it reports
        // whether FLAG_DEBUGGABLE is set in the application flags.
        boolean isDebug = false;
        if(context != null){
            PackageManager packMgmr = context.getPackageManager();
            ApplicationInfo appInfo = null;
            try {
                appInfo =packMgmr.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if(appInfo != null){
                isDebug = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0;
            }
        }
            
        return isDebug;
    }

    /**
     * These codes do not rank by speed (Wifi is 3, Mobile4G is 4), so compare them for equality
     * only.
     */
    public static class NetworkType {
        public static final int Unknown = 0;
        public static final int Mobile2G = 1;
        public static final int Mobile3G = 2;
        public static final int Wifi = 3;
        public static final int Mobile4G = 4;
    }

    /**
     * 网络
     * @param context
     * @return
     */
    public static int getNetworkType(Context context) {
        // Only WIFI and MOBILE connections are classified, and any other transport or no active
        // network stays Unknown. For mobile, LTE and NR map to Mobile4G and the listed 3G subtypes
        // map to Mobile3G. Every other subtype, including an unknown one, falls through to
        // Mobile2G.
        int netType = NetworkType.Unknown;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            int nType = netInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = NetworkType.Wifi;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                int nSubType = netInfo.getSubtype();
                if (nSubType == TelephonyManager.NETWORK_TYPE_LTE || nSubType == TelephonyManager.NETWORK_TYPE_NR) {
                    netType = NetworkType.Mobile4G;
                } else if (nSubType == TelephonyManager.NETWORK_TYPE_1xRTT || nSubType == TelephonyManager.NETWORK_TYPE_UMTS || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0 || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA || nSubType == TelephonyManager.NETWORK_TYPE_HSPA || nSubType == TelephonyManager.NETWORK_TYPE_HSUPA
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSPAP || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B || nSubType == TelephonyManager.NETWORK_TYPE_EHRPD) {
                    netType = NetworkType.Mobile3G;
                } else {
                    netType = NetworkType.Mobile2G;
                }
            }
        }
        return netType;
    }


    public static String getSimOperator(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This is the MCC+MNC digit string of the SIM.
        return tm.getSimOperator();
    }

    /**
     * Splits the first three digits (MCC) from the next two (MNC), so "46000" becomes "460:00".
     * Any characters beyond the fifth are dropped, and a null or shorter value gives "unkown".
     */
    public static String getMobileOpe(Context context){
        String operator;
        String simOperator = getSimOperator(context);
        if(simOperator == null || simOperator.length() < 5){
            operator = "unkown";
        }else
            operator = simOperator.substring(0, 3) + ":" + simOperator.substring(3,5);

        return operator;
    }

    /**
     * Whole bytes and kilobytes use integer division, so 1536 gives "1 K". Megabytes and gigabytes
     * show two decimals: 1572864 gives m=1, a remainder of 524288 and f=0.5, hence "1.50 M".
     * String.format uses the default locale, so the decimal separator can be a comma. Negative
     * sizes take the first branch, for example "-5 B".
     */
    public static String formatApkSize(long hasDownSize){
        String showStr = "";
        if (hasDownSize < 1024) {
            showStr += hasDownSize;
            showStr += " B";
        }
        else if (hasDownSize < 1024 * 1024) {
            long k = hasDownSize / 1024;
            showStr += k;
            showStr += " K";
        }
        else if(hasDownSize < 1024 * 1024 * 1024){
            long m = hasDownSize / (1024 * 1024);
            hasDownSize -= m*1024*1024;
            float f = hasDownSize / (1024 * 1024f);
            showStr = String.format("%.2f M", m + f);
        } else {
            long g = hasDownSize / (1024 * 1024 * 1024);
            // g is a long, so g*1024*1024*1024 is computed in long arithmetic and does not
            // overflow int.
            hasDownSize -= g*1024*1024*1024;
            float f = hasDownSize / (1024 * 1024 * 1024f);
            showStr = String.format("%.2f G", g + f);
        }

        return showStr;
    }

}
