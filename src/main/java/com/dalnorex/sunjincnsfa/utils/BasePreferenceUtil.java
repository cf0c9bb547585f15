/*
 * Base class for typed access to the app's default SharedPreferences. It offers protected put/get
 * pairs for String, boolean, int and string-set values, which subclasses wrap with named keys.
 * Each put opens its own editor and commits synchronously, and each getter falls back to the given
 * default, or to null for strings.
 */
package com.dalnorex.sunjincnsfa.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class BasePreferenceUtil {
    private SharedPreferences mSharedPreferences;

    /**
     * Constructor
     */
    protected BasePreferenceUtil(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    protected void put(String key, String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    protected String get(String key) {
        // A key that was never stored yields null, so callers must handle a missing value.
        return mSharedPreferences.getString(key, null);
    }

    protected void put(String key, boolean value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Reading a key with a getter of a different type than the one it was stored with throws
     * ClassCastException in SharedPreferences.
     */
    protected boolean get(String key, boolean defValue) {
        return mSharedPreferences.getBoolean(key, defValue);
    }

    protected void put(String key, int value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    protected int get(String key, int defValue) {
        return mSharedPreferences.getInt(key, defValue);
    }

    protected void put(String key, Set<String> values) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(key, values);

        editor.commit();
    }

    protected Set<String> get(String key, Set<String> defValue) {
        return mSharedPreferences.getStringSet(key, defValue);
    }

}
