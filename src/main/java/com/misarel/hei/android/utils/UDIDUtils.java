package com.misarel.hei.android.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class UDIDUtils {
    private static final String KEY_UDID = "he_udid";

    /**
     * ANDROID_ID; where the device has none, an id made once and kept in the SDK's preferences.
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = HeSharedPreferences.getString(context, KEY_UDID);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            HeSharedPreferences.put(context, KEY_UDID, id);
        }
        return id;
    }
}
