package com.misarel.hei.adapter.callback;

/**
 * Real-name result: whether the user is verified, 1 for an adult (else 0), and the age.
 */
public interface ChannelSDKVerifiedCallback {
    void onResult(boolean isVerified, int adult, int age);
}
