/*
 * Static get and set helpers for Boolean, String and Integer values in one private
 * SharedPreferences file named by Constants.SHARED_PREF. The file is opened lazily from the
 * application context on first use, and that handle is cached for later calls. Each setter writes
 * its key with a synchronous commit.
 */
package com.startapp.showcase.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves and retrieves preferences for the app.
 */
public class Configuration {
    /**
     * Cached after the first call and taken from the application context, so later calls use it
     * whichever context they pass.
     */
    private static SharedPreferences prefs = null;
    private static SharedPreferences getSettings(Context context){
        if (prefs==null){
            prefs = context.getApplicationContext().getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE);
        }
        return prefs;
    }
    
    public static Boolean getBoolean(Context context, String key, Boolean defaultValue){
        // The Boolean default is unboxed here, so a null default throws NullPointerException; the
        // same holds for getInteger and for null values passed to setBoolean or setInteger.
        return getSettings(context).getBoolean(key, defaultValue);
    }
    public static void setBoolean(Context context, String key, Boolean value){
    	getSettings(context).edit().putBoolean(key, value).commit();
    }
    
    public static String getString(Context context, String key, String defaultValue){
    	return getSettings(context).getString(key, defaultValue);
    }
    public static void setString(Context context, String key, String value){
    	getSettings(context).edit().putString(key, value).commit();
    }
    
    public static Integer getInteger(Context context, String key, Integer defaultValue){
        return getSettings(context).getInt(key, defaultValue);
    }
    public static void setInteger(Context context, String key, Integer value){
        getSettings(context).edit().putInt(key, value).commit();
    }
}
