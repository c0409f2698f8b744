package com.misarel.hei.adapter.callback;

/**
 * A channel's answer: statusCode 1 success, 2 cancel, others failure; status is the channel's
 * own code; params its message or data.
 */
public interface ChannelSDKCallback {
    void onResult(int statusCode, int status, String params);
}
