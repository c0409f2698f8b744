/*
 * Describes the device's connection for the SDK: the SIM operator name, and the active network's
 * kind taken from ConnectivityManager.
 */
package com.misarel.hei.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    /** The SIM operator's name, or "unknown". */
    public static String getOperatorType(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getSimOperatorName();
            // A missing service, a null name and an empty name all give "unknown".
            return name == null || name.isEmpty() ? "unknown" : name;
        } catch (Exception e) {
            // Any exception from the lookup also gives "unknown" instead of reaching the caller.
            return "unknown";
        }
    }

    /** "wifi", "mobile", another connection's type name in lower case, or "none". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // With no active network, or one that is not connected, the result is "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Other kinds return their type name in lower case, such as "ETHERNET" becoming
        // "ethernet".
        return info.getTypeName().toLowerCase();
    }
}
