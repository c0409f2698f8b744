package com.misarel.hei.adapter.function;

import android.app.Activity;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKRequestProductCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;

import java.util.HashMap;
import java.util.List;

/**
 * A channel's payment functions. The defaults are what a channel without that function does:
 * queries answer failure (0) with no products.
 */
public abstract class PayAdapterBase {

    public abstract void pay(Activity activity, PaymentInfo info, UserInfo user, ChannelSDKCallback callback);

    /** Finishes a verified purchase given as JSON (orderId, purchaseToken, skuType, acknowledged). */
    public void consumeAsync(Activity activity, String purchase) {
    }

    public boolean hasQueryMissOrder() {
        return false;
    }

    public void queryPurchases(Activity activity, List<PaymentInfo> list, ChannelSDKRequestProductCallback callback) {
        callback.onResult(0, null);
    }

    public void requestInAppProductInfo(Activity activity, List<PaymentInfo> data, ChannelSDKRequestProductCallback callback) {
        callback.onResult(0, null);
    }

    public void requestSubProductInfo(Activity activity, List<PaymentInfo> data, ChannelSDKRequestProductCallback callback) {
        callback.onResult(0, null);
    }

    public void queryInAPPPurchaseHistoryAsync(Activity activity, List<PaymentInfo> data, ChannelSDKRequestProductCallback callback) {
        callback.onResult(0, null);
    }

    public void querySUBSPurchaseHistoryAsync(Activity activity, List<PaymentInfo> data, ChannelSDKRequestProductCallback callback) {
        callback.onResult(0, null);
    }

    /** Called once the server has verified the last purchase. */
    public void savePaymentMsg(Activity activity, String data) {
    }

    /** Whether a purchase must be verified by the payment server before it counts. */
    public boolean needVerifyOrderStatus() {
        return false;
    }

    /** Channel data the payment server needs to verify the last purchase. */
    public HashMap<String, String> getVerifyOrderExtra() {
        return new HashMap<>();
    }
}
