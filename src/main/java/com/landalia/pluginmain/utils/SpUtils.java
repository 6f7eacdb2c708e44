/*
 * Stores and reads string values in the private preferences file pluginmain_sp. The file is opened
 * on each call through the context AppInitializer holds.
 */
package com.landalia.pluginmain.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.landalia.pluginmain.core.AppInitializer;

/**
 * String preferences through the context that AppInitializer keeps.
 */
public class SpUtils {
    private static final String SP_NAME = "pluginmain_sp";

    private static SharedPreferences getSp() {
        return AppInitializer.getInstance().getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        // apply writes to disk in the background, and get sees the new value at once.
        getSp().edit().putString(key, value).apply();
    }

    public static String get(String key) {
        // A key that was never stored reads as an empty string, not null.
        return getSp().getString(key, "");
    }
}
