package com.misarel.hei.adapter.function;

import android.app.Activity;
import android.content.Context;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.callback.ChannelSDKUserDetialCallback;
import com.misarel.hei.adapter.callback.ChannelSDKVerifiedCallback;
import com.misarel.hei.adapter.entity.UserInfo;

/**
 * A channel's account functions. The defaults are what a channel without that function does.
 */
public abstract class AccountAdapterBase {

    public boolean isLoggin(Context context) {
        return false;
    }

    /** Starts the channel login; the outcome arrives through the callback. */
    public abstract boolean login(Activity activity, boolean isSilent, String extra, ChannelSDKLoginCallback callback);

    public boolean logout(Activity activity, ChannelSDKCallback callback) {
        callback.onResult(1, 0, "");
        return true;
    }

    /** Without channel details the user is handed back as it is. */
    public void getUserDetialInfo(Activity activity, UserInfo user, ChannelSDKUserDetialCallback callback) {
        callback.onSuccess(user);
    }

    public boolean needGetDetialInfo() {
        return false;
    }

    /** Whether an unexpired cached login may answer instead of the channel. */
    public boolean useLoginCache() {
        return true;
    }

    /** The app id the channel gives this game, sent to the user center where there is one. */
    public String getChannelAppId() {
        return "";
    }

    /** Role data for channels that want it; none here. */
    public void submitUser(Activity activity, UserInfo info) {
    }

    public void reportAntiAddictExecute() {
    }

    /** True when the channel answers the callback itself; false leaves it to the SDK. */
    public boolean getVerifiedInfo(Activity activity, UserInfo user, ChannelSDKVerifiedCallback callback) {
        return false;
    }
}
