package com.misarel.hei.android.constants;

import android.text.TextUtils;

/**
 * Anti-addiction rules of the SDK.
 */
public class HeAntiAddict {
    /** Whether the players' online/offline times are reported to the user center for a channel. */
    public static boolean upGameInfo(String channelName) {
        return !TextUtils.isEmpty(channelName);
    }
}
