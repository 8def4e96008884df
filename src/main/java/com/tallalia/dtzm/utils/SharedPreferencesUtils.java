/*
 * Every helper opens the same private file, so all keys, such as "ALL_JSON", "videoName" and
 * "AGREE_PRIVACY", share one namespace across the app.
 */
package com.tallalia.dtzm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用唯一的配置文件的读写。
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "dtzm";

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key with a getter of a different type from the one it was saved with throws
     * ClassCastException.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // a save already sees the new value.
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }
}
