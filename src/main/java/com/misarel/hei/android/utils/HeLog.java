package com.misarel.hei.android.utils;

import android.util.Log;

/**
 * SDK log. Errors and warnings are always written; debug and info only in debug mode, and
 * nothing at all once logging is switched off.
 */
public class HeLog {
    private static final String TAG = "HeSDK";
    private static boolean debugMode = false;
    private static boolean onLog = true;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setOnLog(boolean on) {
        onLog = on;
    }

    public static void d(String msg) {
        if (onLog && debugMode) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (onLog && debugMode) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (onLog) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (onLog) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (onLog) {
            Log.e(TAG, tag + " " + msg, tr);
        }
    }
}
