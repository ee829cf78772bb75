package com.welnolix.perfectme.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnolix.perfectme.data.DataManager;

import prilaren.com.pack.MyApplication;

/**
 * The module's preferences (first-run hints), opened when the class is first used.
 */
public class PreferenceUtils {
    public static SharedPreferences prefs = MyApplication.appContext.getSharedPreferences(DataManager.SP_KEY, Context.MODE_PRIVATE);
    public static SharedPreferences.Editor editor = prefs.edit();
}
