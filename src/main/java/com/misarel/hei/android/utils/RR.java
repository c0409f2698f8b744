package com.misarel.hei.android.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package.
 */
public class RR {
    public static int drawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** The string's text, or "" when there is no string of that name. */
    public static String stringTo(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
