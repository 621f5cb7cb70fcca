/*
 * An Application subclass that starts the platform SDK and the X5 web core, copies a channel
 * properties file out of the installed APK into the app's files directory, and loads game
 * configuration from manifest meta-data into public static fields. attachBaseContext and onCreate
 * each call a DwSuperPlatform hook right after the superclass call. The static fields keep their
 * defaults until onCreate overwrites them, so anything that reads them earlier sees the defaults.
 * getPropValueByKey later reads back the copied channel file.
 */
package com.duowan.yyh5new;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.supersdk.DwSuperPlatform;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class YYH5SDKApp extends Application {
    public static boolean gameScreenMatch = true;
    public static boolean game_flr = false;
    /**
     * Replaced in onCreate by the yyh5_appid meta-data value. getMetaInfo returns null for an
     * absent key, so this field and gameUrl can become null.
     */
    public static String APPID = "DEMO";
    /**
     * 1 means portrait and 0 means landscape, as set by getOrientationFromMeta and applied by the
     * splash screen.
     */
    public static int ORIENTATION = 1;
    public static String gameUrl = "file:///android_asset/demo.html";
    /**
     * These are the manifest meta-data keys that getMetaInfo looks up.
     */
    static String YYH5_APPID = "yyh5_appid";
    static String YYH5_ORIENTATION = "orientation";
    static String YYH5_GAME_URLKEY = "gameUrl";
    static String YYH5_GAME_SCREEN_MATCH = "yyh5_screenmatch";
    static String YYH5_GAME_FLR = "yyh5_game_flr";
    public static Application application;
    /**
     * The same name is used both for the APK entry under META-INF/ and for the copy under
     * getFilesDir.
     */
    private static String channel_file = "yy_adcenter3.properties";


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Gives the platform SDK its hook as soon as the base context exists, ahead of onCreate.
        DwSuperPlatform.beforeAppAttach(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DwSuperPlatform.afterAppOnCreate(this);
        // Only onViewInitFinished does anything, and it just logs whether the X5 core is in use.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.d("app", " onViewInitFinished is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {

            }

        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
        // Runs on the calling thread and walks the APK's zip entries before the meta-data fields
        // are filled in.
        saveChannelFile(this);

        application = this;
        ORIENTATION = getOrientationFromMeta();
        gameUrl = getGameUrlFromMeta();
        APPID = getAPPID();
        gameScreenMatch = getGameScreenMatchFromMeta();
        game_flr = getGameFLRFromMeta();
    }

    private String getAPPID() {

        return getMetaInfo(YYH5_APPID);
    }

    private int getOrientationFromMeta() {

        String value = getMetaInfo(YYH5_ORIENTATION);
        // Only "0" gives 0, which the splash treats as landscape. Any other value, or none, gives
        // 1, which is portrait.
        if ("0".equals(value)) {
            return 0;
        }
        return 1;

    }

    private boolean getGameScreenMatchFromMeta() {
        String value = getMetaInfo(YYH5_GAME_SCREEN_MATCH);
        // An empty or absent key gives false, unlike the field's initial value of true.
        if (TextUtils.isEmpty(value)) {
            return false;
        } else {
            try {
                // Boolean.parseBoolean does not throw; it returns true only for "true" in any
                // letter case, so "yes" or "1" gives false.
                return Boolean.parseBoolean(value);
            } catch (Exception e) {
                return false;
            }
        }
    }

    private boolean getGameFLRFromMeta() {
        String value = getMetaInfo(YYH5_GAME_FLR);
        if (TextUtils.isEmpty(value)) {
            return false;
        } else {
            try {
                // Uses the same rule: only "true", in any case, turns the flag on.
                return Boolean.parseBoolean(value);
            } catch (Exception e) {
                return false;
            }

        }
    }

    private String getGameUrlFromMeta() {

        return getMetaInfo(YYH5_GAME_URLKEY);

    }

    private String getMetaInfo(String key) {
        String resultData = "";
        PackageManager packageManager = getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            // GET_META_DATA is needed for applicationInfo.metaData to be filled in.
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null for a missing key, so the result can be null rather
            // than empty.
            resultData = applicationInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            // This is the only path that returns an empty string.
            return "";
        }

        return resultData;
    }
    /**
     * Copies META-INF/yy_adcenter3.properties from the installed APK at sourceDir into the files
     * directory, overwriting any earlier copy. If the entry is absent, the earlier copy is
     * deleted, so the stored channel file always matches the current APK.
     */
    public void saveChannelFile(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        String filePath = ai.sourceDir;
        ZipFile zf = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            zf = new ZipFile(filePath);
            boolean found = false;
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Stops at the first matching entry through the break below.
                if (entry.getName().equals("META-INF/" + channel_file)) {
                    found = true;
                    in = zf.getInputStream(entry);
                    File file = new File(getDataChlDirectory(context));
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Copies in 1024-byte chunks until read returns -1; for example, a 2500-byte
                    // entry is written as chunks of 1024, 1024 and 452 bytes.
                    do {
                        len = in.read(buffer, 0, buffer.length);
                        if (len == -1) {
                            break;
                        }
                        out.write(buffer, 0, len);
                    } while (true);
                    out.flush();
                    break;
                }
            }
            // No matching entry means no channel file should remain from an earlier install.
            if (!found) {
                File file = new File(getDataChlDirectory(context));
                file.delete();
            }

        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed on its own, so a failure closing one still lets the others
            // close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 从本地保存的渠道文件中读取指定key的属性值,读取失败时返回空串
     */
    public String getPropValueByKey(Context context, String key) {

                String channelFile=getDataChlDirectory(context);
                Properties prop= new Properties();
                InputStream ins =null;
                try{

                    ins = new FileInputStream(channelFile);
                    prop.load(ins);

                    // Returns null, not an empty string, when the file loads but lacks the key.
                    return prop.getProperty(key);

                } catch (Exception e){
                    e.printStackTrace();
                } finally {
                    if(ins!=null) {
                        try {
                            ins.close();
                        }catch (IOException e) {e.printStackTrace();}
                    }
                }

        // Reached only when opening or loading the file throws.
        return "";
    }

    /**
     * 获取渠道文件在App data目录中的路径/data/data/Pkg/files/yy_adcenter3.properties
     *
     * @return String -  Data地址
     */
    private String getDataChlDirectory(Context context) {
        try {
            StringBuffer sb = new StringBuffer();
            // Builds <filesDir>/yy_adcenter3.properties, the path shared by saveChannelFile and
            // getPropValueByKey.
            sb.append(context.getFilesDir().getAbsolutePath()).append(File.separator).append(channel_file);
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
