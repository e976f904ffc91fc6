/*
 * Stores one boolean preference; apply updates memory at once and writes to disk in the
 * background, reporting no result.
 */
package com.amazon.alexapfm.utils;

import android.content.SharedPreferences;

/**
 * Utilities class for writing shared preferences.
 */
public class SharedPreferenceUtils {
    public static void setSharedPrefBoolean(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
