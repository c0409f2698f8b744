/*
 * Interface the game implements to get SDK results. SdkClient forwards the account and payment
 * helpers' results to it, and reports share and permission results of its own.
 */
package com.misarel.hei.common;

/**
 * What the SDK reports to the game. Status codes: 1 success, 2 cancel, 0 failure.
 */
public interface SdkCallback {
    void onLogin(int code, String message, String userInfo);

    void onLogout(int code);

    void onSwitchAccount(int code, String message, String userInfo);

    void onExit(int code, boolean exit);

    void onBindAccount(int code, String message, String bindOpenId);

    /**
     * granted is a comma-joined list of the permissions that were granted, empty when none were.
     */
    void onRequestPermissionResult(int code, String granted);

    void onPayResult(int code, int errorCode, String orderId, String message, String paymentExtend);

    void onQueryMissOrder(int code, String orders);

    void onQueryPurchaseHistory(int code, String orders);

    void onQueryAllProducts(int code, String productInfos);

    void onVerifiedResult(boolean isVerified, int adult, int age);

    void onNotificationResult(String message);

    /**
     * SdkClient sends 1 once the share intent has started and 0 when it fails; message is the
     * target package or the error text.
     */
    void onShareResult(int state, String message);

    void onLimitNotify(String message);

    void onDownloadResult(int state, int progress);
}
