package com.misarel.hei.net.callback;

/**
 * Result of a call to one of the SDK's servers.
 */
public interface HeSDKNetCallback {
    enum ResultCode {
        SUCCESS, FAILED, CANCEL, RETRY, GAME_SERVER_FAILURE
    }

    void onResult(ResultCode resultCode, String data);
}
