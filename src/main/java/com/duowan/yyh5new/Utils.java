/*
 * App helpers for the page host. The meta-data and network checks delegate to JUtils, and the
 * device-check form describes this game and device. The asset readers load splash images and their
 * display times, returning null rather than throwing when an asset is missing.
 */
package com.duowan.yyh5new;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.duowan.supersdk.util.JUtils;

import java.io.InputStream;
import java.util.Properties;

import okhttp3.FormBody;

/**
 * App helpers; the meta-data and network checks are JUtils' own.
 */
public class Utils {
    /** Display times in ms of YYS0.png to YYS2.png, keyed by asset name. */
    private static final String IMG_PROPERTIES = "YYS.properties";
    /** Shown by YyGameSplashActivity when none of the YYS images exist. */
    private static final String DEFAULT_SPLASH = "YYS_default.png";

    /**
     * Never null: "" when the key or the meta-data bundle is absent.
     */
    public static String getApplicationMeta(Context context, String name) {
        // The "" default lets callers compare or concatenate without a null check.
        String meta = JUtils.getApplicationMeta(context, name);
        return meta == null ? "" : meta;
    }

    public static boolean isNetworkAvailable(Context context) {
        return JUtils.isNetworkConnected(context);
    }

    /**
     * The device check's form: the game and the device, named as in MicErrorReport.
     */
    public static FormBody getFormBody() {
        // Example body: gameId, platform=Android, sjp as BRAND-MODEL, and mbos as "android" plus
        // the release, e.g. android11. The sjp and mbos keys match MicErrorReport.
        return new FormBody.Builder().add("gameId", YYH5SDKApp.APPID).add("platform", "Android")
                .add("sjp", Build.BRAND + "-" + Build.MODEL).add("mbos", "android" + Build.VERSION.RELEASE).build();
    }

    /**
     * Returns null when the properties file is not in the assets.
     */
    public static Properties getImgProperties(Context context) {
        try {
            // A missing asset makes open throw IOException, which is caught, so the method returns
            // null instead of an empty Properties.
            InputStream in = context.getAssets().open(IMG_PROPERTIES);
            Properties prop = new Properties();
            // Reads key=value lines as ISO-8859-1.
            prop.load(in);
            in.close();
            return prop;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the asset is missing or not an image.
     */
    public static Bitmap getImgFromAsset(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            // decodeStream returns null for data that is not an image rather than throwing, so
            // both cases end in null.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap getDecodeBitmapFromAsset(Context context) {
        // The default splash image, or null when the asset is absent.
        return getImgFromAsset(context, DEFAULT_SPLASH);
    }
}
