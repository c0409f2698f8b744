/*
 * Drives purchases, product queries and the recovery of unfinished purchases. pay creates an order
 * on the payment server for a product from the last product query, then runs the channel's pay on
 * the UI thread. If the adapter asks for it, the purchase is verified with the server, and for a
 * subscription the expiry is stored before the listener hears of success. requestAllProductInfo
 * and queryChannelMissOrder both start from loadProducts: the first asks the channel for product
 * details, the second verifies and consumes each purchase the channel still holds. The shared
 * state is the listener and the product list, so both must be set up before pay is called.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKRequestProductCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.PayAdapterBase;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKPayListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.net.callback.HeSDKCreatOrderCallback;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.payment.HeSDKPaymentHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Payment flow of the SDK: the payment server's orders and product config joined to the
 * channel's pay adapter. Found by reflection from the pay adapters, so it keeps a public
 * no-argument constructor; its state is static. Results go to the pay listener: pay codes are the
 * channel's (1 paid, 2 cancelled, 4 pending, 0 failed), and 0/200 for a failure on the SDK's side.
 */
public class HeSDKPayHelper {
    private static final String TAG = "[HeSDKPayHelper] ";
    /**
     * The skuType that marks a subscription; only products of this type get an expiry stored.
     */
    private static final String SUBS = "autoRenewableSubscriptions";
    /** A verification answered RETRY (server code 38) is sent again up to this many times. */
    private static final int VERIFY_RETRIES = 3;

    /**
     * Every result path calls this listener without a null check, so it must be set before any
     * public method is used.
     */
    private static HeSDKPayListener payListener;
    /** The products of the last product-info query that the channel has details for. */
    private static List<PaymentInfo> products = new ArrayList<>();

    public HeSDKPayHelper() {
    }

    public static void setPayListener(HeSDKPayListener listener) {
        payListener = listener;
    }

    /** JSON: goodsId, price, name, desc, channelName, developerPayload. */
    public void pay(final Activity activity, String payJson) {
        JSONObject request;
        try {
            // A malformed request fails at once with code 0 and SDK error 200. The developer
            // payload is not known yet, so the payload sent is empty.
            request = new JSONObject(payJson);
        } catch (JSONException e) {
            payListener.onPayResult(0, 200, "", "bad pay request", "");
            return;
        }
        final String payload = request.optString("developerPayload");
        // When the request has no channelName, the builder's current channel is used.
        String channelName = request.optString("channelName", HeSDKBuilder.getInstance().getChannelName());
        final PayAdapterBase adapter = payAdapter(channelName);
        // Looks only in the list from the last product query, so a pay made before
        // requestAllProductInfo has finished fails as an unknown goodsId.
        final PaymentInfo product = product(request.optString("goodsId"));
        // Fails with code 0 and error 200 and the game's payload, and no order is created.
        if (adapter == null || product == null) {
            HeLog.e(TAG + "pay: unknown goodsId or channel " + payJson);
            payListener.onPayResult(0, 200, "", "unknown goodsId or channel", payload);
            return;
        }
        // Recorded on the builder before the order is created, so it stays set even if creating
        // the order fails.
        HeSDKBuilder.getInstance().setPayChannelName(channelName);
        Parameter params = new Parameter();
        params.add("appId", HeSDKBuilder.getInstance().getAppId());
        params.add("channelName", channelName);
        params.add("userId", HeSDKBuilder.getInstance().getUserId());
        params.add("unionid", HeSDKAccountHelper.getInstance().getUser().getUnionid());
        params.add("goodsId", product.getGoodsId());
        // price, name and desc go to the server exactly as the game sent them, while goodsId comes
        // from the config's own product.
        params.add("price", request.optString("price"));
        params.add("goodsName", request.optString("name"));
        params.add("goodsDesc", request.optString("desc"));
        params.add("developerPayload", payload);
        HeSDKPaymentHelper.getInstance().netCreateOrder(activity, params, new HeSDKCreatOrderCallback() {
            @Override
            public void onSuccess(final String orderId, String ret) {
                // Each order gets its own copy, so the order id and channel results do not change
                // the cached product that later pays share.
                final PaymentInfo info = copy(product);
                info.setOrderId(orderId);
                // The channel gets a new user with only userID set, not the full logged-in
                // account.
                final UserInfo user = new UserInfo();
                user.setUserID(HeSDKBuilder.getInstance().getUserId());
                // The channel's pay is started on the activity's UI thread, whatever thread the
                // order callback arrives on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.pay(activity, info, user, new ChannelSDKCallback() {
                            @Override
                            public void onResult(int statusCode, int status, String params) {
                                onChannelPayResult(activity, adapter, info, payload, statusCode, status, params);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailed(String msg) {
                // A failure to create the order carries the server's message and no order id.
                payListener.onPayResult(0, 200, "", msg, payload);
            }
        });
    }

    /** statusCode 1 carries the channel's order id in params, the others a message. */
    private static void onChannelPayResult(final Activity activity, final PayAdapterBase adapter, final PaymentInfo info,
                                           final String payload, int statusCode, int status, final String params) {
        // The SDK's order id; the channel's own order id arrives in params.
        final String orderId = info.getOrderId();
        // Traced example: statusCode 2 (cancel) cancels the order and reports 2, while statusCode
        // 4 (pending) reports 4 and leaves the order open.
        if (statusCode != 1) {
            // A pending purchase is left to the miss-order query; its order stays open.
            if (statusCode != 4) {
                Parameter cancel = new Parameter();
                cancel.add("orderId", orderId);
                HeSDKPaymentHelper.getInstance().cancelOrders(activity, cancel);
            }
            // The channel's own status code and message reach the listener unchanged.
            payListener.onPayResult(statusCode, status, orderId, params, payload);
            return;
        }
        // Success is wrapped in a Runnable so that each path reports it only after its last step:
        // at once, or after the expiry is stored.
        final Runnable paid = new Runnable() {
            @Override
            public void run() {
                payListener.onPayResult(1, status, orderId, "success", payload);
            }
        };
        // Without server verification the purchase counts at once, and savePaymentMsg gets ""
        // because there is no server answer.
        if (!adapter.needVerifyOrderStatus()) {
            adapter.savePaymentMsg(activity, "");
            paid.run();
            return;
        }
        Parameter verify = new Parameter();
        // The verify request is made only of the adapter's extras; the SDK adds no order id of its
        // own.
        for (Map.Entry<String, String> extra : adapter.getVerifyOrderExtra().entrySet()) {
            verify.add(extra.getKey(), extra.getValue());
        }
        // Starts with 0 retries used, so a RETRY answer can be sent up to three more times.
        validate(activity, verify, 0, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                if (resultCode != ResultCode.SUCCESS) {
                    // The purchase stays unconsumed; the miss-order query verifies it later.
                    payListener.onPayResult(0, 200, orderId, data, payload);
                    return;
                }
                // savePaymentMsg gets the server's answer. A subscription's expiry is then stored
                // before success is reported.
                adapter.savePaymentMsg(activity, data);
                // params holds the channel's order id from its pay result, and that id becomes the
                // key for the stored expiry.
                storeExpiry(activity, info, params, paid);
            }
        });
    }

    public void requestAllProductInfo(final Activity activity, String channelName) {
        final PayAdapterBase adapter = payAdapter(channelName);
        if (adapter == null) {
            // An unknown channel, or one without a pay adapter, reports code 0 with a message
            // instead of JSON.
            payListener.onQueryAllProducts(0, "unknown channel " + channelName);
            return;
        }
        loadProducts(activity, new ChannelSDKRequestProductCallback() {
            @Override
            public void onResult(int code, final List<PaymentInfo> list) {
                // loadProducts gives code 0 when neither the server nor the stored copy yields a
                // product.
                if (code != 1) {
                    payListener.onQueryAllProducts(0, "no payment config");
                    return;
                }
                // The INAPP and the SUBS query each answer once; the products go out after both.
                final int[] answers = {0};
                // The found lists are ignored. productsReady reads list, so the adapters must
                // write their details into the list's own objects.
                ChannelSDKRequestProductCallback details = new ChannelSDKRequestProductCallback() {
                    @Override
                    public void onResult(int code, List<PaymentInfo> found) {
                        // Both answers share the counter and may arrive on different threads. For
                        // example, INAPP answers first (count 1, return), then SUBS answers (count
                        // 2, go on), so only the second one passes.
                        synchronized (answers) {
                            if (++answers[0] < 2) {
                                return;
                            }
                        }
                        // Runs once, whatever code either query returned; a failed query just
                        // leaves its products without originalJson.
                        productsReady(list);
                    }
                };
                adapter.requestInAppProductInfo(activity, list, details);
                adapter.requestSubProductInfo(activity, list, details);
            }
        });
    }

    /** Keeps the products the channel has details for and hands them to the listener as JSON. */
    private static void productsReady(List<PaymentInfo> list) {
        List<PaymentInfo> ready = new ArrayList<>();
        JSONArray json = new JSONArray();
        try {
            for (PaymentInfo p : list) {
                // A product without originalJson has no channel details and is dropped. For
                // example, 5 configured products with 3 detailed give 3 products and code 1.
                if (!TextUtils.isEmpty(p.getOriginalJson())) {
                    ready.add(p);
                    json.put(new JSONObject().put("goodsId", p.getGoodsId()).put("sku", p.getSku())
                            .put("skuType", p.getSkuType()).put("price", p.getPrice())
                            .put("showPrice", p.getShowPrice()).put("currency", p.getCurrency()));
                }
            }
        } catch (JSONException e) {
            HeLog.e(TAG, "productsReady", e);
        }
        // Replaced even when empty, so a query that finds nothing makes later pay calls fail as
        // unknown goodsId.
        products = ready;
        // An array of goodsId, sku, skuType, price, showPrice and currency for each product. It is
        // "[]" with code 0 when nothing was kept.
        payListener.onQueryAllProducts(ready.isEmpty() ? 0 : 1, json.toString());
    }

    /** Verifies the channel's unfinished purchases, finishes those verified and reports them. */
    public void queryChannelMissOrder(final Activity activity, String channelName) {
        final PayAdapterBase adapter = payAdapter(channelName);
        // A channel without miss-order support returns silently, and the listener is not called.
        if (adapter == null || !adapter.hasQueryMissOrder()) {
            return;
        }
        loadProducts(activity, new ChannelSDKRequestProductCallback() {
            @Override
            public void onResult(int code, List<PaymentInfo> list) {
                // When there is no payment config, nothing is queried and nothing is reported.
                if (code != 1) {
                    return;
                }
                adapter.queryPurchases(activity, list, new ChannelSDKRequestProductCallback() {
                    @Override
                    public void onResult(int code, List<PaymentInfo> purchases) {
                        // An empty purchase list starts no verification, so no miss-order result
                        // is reported.
                        if (code == 1 && purchases != null) {
                            recover(activity, adapter, purchases);
                        }
                    }
                });
            }
        });
    }

    private static void recover(final Activity activity, final PayAdapterBase adapter, final List<PaymentInfo> purchases) {
        // For this batch, answers counts finished purchases and verified collects the SDK order
        // ids that passed. Every callback of the batch shares both.
        final int[] answers = {0};
        final List<String> verified = new ArrayList<>();
        for (final PaymentInfo p : purchases) {
            Parameter verify = new Parameter();
            // Each purchase is verified on its own: its originalJson as a one-element JSON array,
            // plus its order id and signature.
            verify.add("purchaseDatas", new JSONArray().put(p.getOriginalJson()).toString());
            verify.add("orderIds", p.getOrderId());
            verify.add("dataSignatures", p.getSignature());
            validate(activity, verify, 0, new HeSDKNetCallback() {
                @Override
                public void onResult(ResultCode resultCode, String data) {
                    // A failed verification still counts as answered, so the batch can finish;
                    // that purchase is not consumed.
                    if (resultCode != ResultCode.SUCCESS) {
                        HeLog.e(TAG + "miss order " + p.getOrderId() + " not verified: " + data);
                        recovered(activity, purchases.size(), answers, verified);
                        return;
                    }
                    try {
                        // Consumption is asked of the adapter before the expiry step, and its
                        // result is not waited for.
                        adapter.consumeAsync(activity, new JSONObject().put("orderId", p.getOrderId())
                                .put("purchaseToken", p.getPurchaseToken()).put("skuType", p.getSkuType())
                                .put("acknowledged", p.isAcknowledged()).toString());
                    } catch (JSONException e) {
                        HeLog.e(TAG, "consume " + p.getOrderId(), e);
                    }
                    // Keyed on the channel order id. The purchase counts as verified only after
                    // the expiry step, whatever that step's outcome.
                    storeExpiry(activity, p, p.getChannelOrderId(), new Runnable() {
                        @Override
                        public void run() {
                            // Synchronized because callbacks may run on different threads and
                            // ArrayList is not synchronized.
                            synchronized (verified) {
                                verified.add(p.getOrderId());
                            }
                            recovered(activity, purchases.size(), answers, verified);
                        }
                    });
                }
            });
        }
    }

    /** Once every purchase of a batch is answered, reports the server's state of those verified. */
    private static void recovered(Context context, int size, int[] answers, List<String> verified) {
        synchronized (answers) {
            // Example: with 3 purchases the count goes 1, 2, 3, and only the third caller goes on
            // to report.
            if (++answers[0] < size) {
                return;
            }
        }
        // When every verification failed, the server is not asked and the game gets code 0.
        if (verified.isEmpty()) {
            payListener.onQueryMissOrder(0, "no order verified");
            return;
        }
        Parameter check = new Parameter();
        // Only the verified ids are sent, joined with commas as in "o1,o3", and the server's
        // answer goes to the game as it is.
        check.add("orderIds", TextUtils.join(",", verified));
        HeSDKPaymentHelper.getInstance().queryMissOrders(context, check, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                payListener.onQueryMissOrder(resultCode == ResultCode.SUCCESS ? 1 : 0, data);
            }
        });
    }

    private static void validate(final Context context, final Parameter params, final int retries, final HeSDKNetCallback callback) {
        HeSDKPaymentHelper.getInstance().netValidateOrder(context, params, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                // Traced with VERIFY_RETRIES 3: RETRY answers at retries 0, 1 and 2 each send
                // again, and a fourth RETRY at retries 3 is reported as FAILED, so there are at
                // most four requests.
                if (resultCode == ResultCode.RETRY && retries < VERIFY_RETRIES) {
                    HeLog.d(TAG + "verification retry " + (retries + 1) + ": " + data);
                    validate(context, params, retries + 1, callback);
                } else {
                    // RETRY never reaches the caller; every other code passes through unchanged.
                    callback.onResult(resultCode == ResultCode.RETRY ? ResultCode.FAILED : resultCode, data);
                }
            }
        });
    }

    /** For a subscription, stores its expiry from the server as he_expiryMillis_<channel order id>. */
    private static void storeExpiry(final Context context, PaymentInfo info, final String channelOrderId, final Runnable next) {
        // Products that are not subscriptions go straight on to the next step.
        if (!SUBS.equals(info.getSkuType())) {
            next.run();
            return;
        }
        Parameter params = new Parameter();
        params.add("orderId", info.getOrderId());
        HeSDKPaymentHelper.getInstance().getInfoEspriseTime(context, params, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                if (resultCode == ResultCode.SUCCESS) {
                    // The answer must be a plain integer of milliseconds. It is stored per channel
                    // order, so each subscription purchase keeps its own expiry.
                    HeSharedPreferences.put(context, "he_expiryMillis_" + channelOrderId, Long.parseLong(data));
                } else {
                    HeLog.e(TAG + "subscription expiry of " + channelOrderId + ": " + data);
                }
                // Runs whether or not the expiry was stored, so success is reported either way.
                next.run();
            }
        });
    }

    /**
     * The payment config's products: from the server when it has a newer version than the one
     * stored, else the stored copy. code 0 when there is none.
     */
    private static void loadProducts(final Context context, final ChannelSDKRequestProductCallback callback) {
        Parameter params = new Parameter();
        // The stored version is sent along so that the server can answer with a newer config.
        params.add("version", HeSharedPreferences.getString(context, "he_payconfig_version"));
        HeSDKPaymentHelper.getInstance().getPaymentConfig(context, params, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                if (resultCode == ResultCode.SUCCESS) {
                    // Only a successful answer overwrites the stored copy; any other answer falls
                    // back to what was stored before.
                    HeSharedPreferences.put(context, "he_payconfig_products", data);
                }
                List<PaymentInfo> list = new ArrayList<>();
                try {
                    // An item that is not a JSON object ends the loop, but the items read before
                    // it are kept.
                    JSONArray config = new JSONArray(HeSharedPreferences.getString(context, "he_payconfig_products"));
                    for (int i = 0; i < config.length(); i++) {
                        JSONObject o = config.getJSONObject(i);
                        PaymentInfo p = new PaymentInfo();
                        p.setGoodsId(o.optString("goodsId"));
                        p.setSku(o.optString("sku"));
                        p.setSkuType(o.optString("skuType"));
                        p.setPrice(o.optString("price"));
                        // Only goodsId, sku, skuType and price come from the config; showPrice,
                        // currency and originalJson wait for the channel's product details.
                        list.add(p);
                    }
                } catch (JSONException e) {
                    HeLog.e(TAG + "no payment config: " + data);
                }
                // Code 1 exactly when at least one product was read.
                callback.onResult(list.isEmpty() ? 0 : 1, list);
            }
        });
    }

    private static PayAdapterBase payAdapter(String channelName) {
        ChannelAdapterBase channel = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        // Null for an unknown channel or for one without a pay adapter.
        return channel == null ? null : channel.getPayAdapter();
    }

    private static PaymentInfo product(String goodsId) {
        for (PaymentInfo p : products) {
            if (p.getGoodsId().equals(goodsId)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Copies only the product fields, so the order and purchase fields start empty in each copy.
     */
    private static PaymentInfo copy(PaymentInfo product) {
        PaymentInfo info = new PaymentInfo();
        info.setGoodsId(product.getGoodsId());
        info.setSku(product.getSku());
        info.setSkuType(product.getSkuType());
        info.setPrice(product.getPrice());
        info.setCurrency(product.getCurrency());
        info.setOriginalJson(product.getOriginalJson());
        return info;
    }
}
