/*
 * Receives the user with channel details added, or a failure message.
 */
package com.misarel.hei.adapter.callback;

import com.misarel.hei.adapter.entity.UserInfo;

public interface ChannelSDKUserDetialCallback {
    void onSuccess(UserInfo user);

    void onFailed(String message);
}
