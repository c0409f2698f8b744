package com.misarel.hei.android.callback;

/**
 * The game's payment listener.
 */
public interface HeSDKPayListener {
    /** code: 1 paid, 2 cancelled, 0 failed (others as the channel reports them). */
    void onPayResult(int code, int errorCode, String orderId, String message, String paymentExtend);

    void onQueryMissOrder(int code, String orders);

    void onQueryAllProducts(int code, String productInfos);
}
