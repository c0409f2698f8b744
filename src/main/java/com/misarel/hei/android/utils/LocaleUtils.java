/*
 * Returns the first locale of the context's configuration as text, such as "en_US".
 */
package com.misarel.hei.android.utils;

import android.content.Context;

public class LocaleUtils {
    public static String getCurrentLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).toString();
    }
}
