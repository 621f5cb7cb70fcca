/*
 * Collects key-value parameters in one lazily created shared instance and hands them to Ypc as a
 * single JSON string built with Gson when initialize is called. Only parameters put before
 * initialize are part of that string.
 */
package com.duowan.supersdk.channel;

import android.content.Context;

import com.google.gson.Gson;
import com.yy.yp.Ypc;

import java.util.HashMap;

public class AntiPluginParams {
    private static  AntiPluginParams instance;
    private HashMap<String, Object> params;
    private Ypc ypc;

    private AntiPluginParams() {
        params = new HashMap<>();
        ypc = new Ypc();
        params.clear();

    }

    public static  AntiPluginParams getInstance() {
        if (instance == null) {
            instance = new AntiPluginParams();
        }
        return instance;
    }

    /**
     * A null value is stored as an empty string, so the map never holds a null value; a repeated
     * key replaces the earlier value.
     */
    public void putParam(String key, Object value) {
        if (value == null) {
            value = "";
        }
        params.put(key, value);
    }

    public void initialize(Context context) {
        ypc.initialize(context, new Gson().toJson(params));
    }

}
