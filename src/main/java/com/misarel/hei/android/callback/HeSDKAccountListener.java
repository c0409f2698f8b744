/*
 * Callbacks through which the SDK reports account events to the game. Each carries a status code
 * plus a user, a message or a bound id, or passes on a channel's anti-addiction notice.
 */
package com.misarel.hei.android.callback;

import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.UserInfo;

/**
 * The game's account listener. Status codes: 1 success, 2 cancel, 0 failure.
 */
public interface HeSDKAccountListener {
    void onLogin(int code, UserInfo user, String message);

    void onSwitchAccount(int code, UserInfo user, String message);

    void onLogout(int code, String message);

    void onBindAccount(int code, String message, String bindOpenId);

    void onLimitNotify(AntiAddictInfo antiAddictInfo);
}
