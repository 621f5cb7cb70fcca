/*
 * Single shared instance that collects key/value pairs and passes them as one Gson JSON string,
 * together with a Context, to Ypc.initialize. Parameters added after openAntiPlugin are not sent
 * unless it is called again.
 */
package com.duowan.supersdk.channel;

import android.content.Context;

import com.google.gson.Gson;
import com.yy.yp.Ypc;

import java.util.HashMap;

/**
 * SuperSDK防插件工厂类
 * 
 *
 */
public class AntiPluginFac {

    private static AntiPluginFac instance = null;
    private HashMap<String, Object> param = new HashMap<String, Object>();

    private AntiPluginFac() {
        param.clear();
    }

    public static AntiPluginFac getInstance() {
        if (instance == null) {
            instance = new AntiPluginFac();
        }
        return instance;
    }

    private Ypc mDuowanYpc = new Ypc();

    public void addParam(String key, Object value) {
        // Null values are stored as "", so every key appears in the JSON with a string value.
        if (value == null) {
            value = "";
        }
        param.put(key, value);
    }

    public void openAntiPlugin(Context context) {
        mDuowanYpc.initialize(context, new Gson().toJson(param));
    }

}
