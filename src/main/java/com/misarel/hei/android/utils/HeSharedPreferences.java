package com.misarel.hei.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store, one preferences file for the whole SDK.
 */
public class HeSharedPreferences {
    private static final String NAME = "he_sdk_preferences";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** "" when the key is absent. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /** 0 when the key is absent. */
    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }
}
