package com.misarel.hei.adapter.callback;

import com.misarel.hei.adapter.entity.AntiAddictInfo;

/**
 * A channel login's outcome. onFailed with status 1 means the user cancelled.
 */
public interface ChannelSDKLoginCallback {
    void onLogin(String token, String uid, String extra);

    void onSwitch(String token, String uid, String extra);

    void onFailed(int status, String msg);

    void onLimitNotify(AntiAddictInfo antiAddictInfo);
}
