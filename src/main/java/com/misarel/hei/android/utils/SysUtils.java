/*
 * Reads the app's versionName from the package manager and returns the device's Android release
 * string.
 */
package com.misarel.hei.android.utils;

import android.content.Context;
import android.os.Build;

public class SysUtils {
    /** The app's versionName, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName and any lookup exception, such as an unknown package, both give
            // "".
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
