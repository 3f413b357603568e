/*
 * Wraps one private SharedPreferences file named by the caller and reads and writes string and int
 * values in it.
 */
package com.common.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings kept in one SharedPreferences file.
 */
public class PreferenceStore {

    private SharedPreferences preferences;

    public PreferenceStore(Context context, String file) {
        preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value; putInt behaves the same way.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
