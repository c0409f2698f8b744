package com.misarel.hei.net.callback;

/**
 * Result of creating an order at the payment server: its order id and the server's "ret" JSON.
 */
public interface HeSDKCreatOrderCallback {
    void onSuccess(String orderId, String ret);

    void onFailed(String msg);
}
