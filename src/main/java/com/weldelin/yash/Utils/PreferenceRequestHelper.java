/*
 * Thin wrapper over the default shared preferences, storing every value as a string.
 */
package com.weldelin.yash.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's values in the default shared preferences.
 */
public class PreferenceRequestHelper {
    private final SharedPreferences prefs;

    public PreferenceRequestHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getStringValue(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void setValue(String key, String value) {
        // apply saves in the background, yet a read straight after already sees the new value.
        prefs.edit().putString(key, value).apply();
    }
}
