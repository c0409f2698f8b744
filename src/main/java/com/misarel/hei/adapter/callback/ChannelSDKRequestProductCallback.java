package com.misarel.hei.adapter.callback;

import com.misarel.hei.adapter.entity.PaymentInfo;

import java.util.List;

/**
 * Products or purchases a channel returns: code 1 success, 0 failure.
 */
public interface ChannelSDKRequestProductCallback {
    void onResult(int code, List<PaymentInfo> products);
}
