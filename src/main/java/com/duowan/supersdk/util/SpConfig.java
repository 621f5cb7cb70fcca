/*
 * Wraps a private SharedPreferences file named supersdk.config, opened lazily from
 * TModule.gMainContext on first use. Writes use commit, so they complete before the call returns.
 */
package com.duowan.supersdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.supersdk.app.TModule;

public class SpConfig {
	private static final String CONFIG_PREFERENCE_NAME = "supersdk.config";
    private static SharedPreferences sPrefs;
    
    private static void start(){
    	sPrefs = TModule.gMainContext.getSharedPreferences(CONFIG_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
    
    public static void putString(String key, String value){
    	try{
	    	if(sPrefs == null)
	    		start();
	    	// Only putString catches exceptions; getString and remove let failures from opening or
	    	// editing propagate.
	    	sPrefs.edit().putString(key, value).commit();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
   
    public static String getString(String key, String defValue){
    	if(sPrefs == null)
    		start();
    	String v = sPrefs.getString(key, null);
    	// Reads with a null default, then substitutes defValue for any value that JUtils.empty
    	// flags.
    	if(JUtils.empty(v)){
    		v = defValue;
    	}
    	return v;
    }
    
    public static void remove(String key){
    	if(sPrefs == null)
    		start();
    	sPrefs.edit().remove(key).commit();
    }
    
}
