/*
 * Connects a payment layer to Google Play Billing. `init` builds a static `BillingClient` and
 * `startConnection` connects it; once connected, it reconnects on every disconnect and triggers
 * product and missed-order queries through a reflectively loaded helper. `pay` launches a purchase
 * flow, and results arrive in `purchasesUpdatedListener`, which stores the purchase list and
 * reports outcomes through the callback saved by `pay`. `savePaymentMsg` or `consumeAsync` later
 * consume or acknowledge purchases, and `getVerifyOrderExtra` packs them into a string map. Static
 * fields `initPaySuccess`, `skuType`, `payInfo` and `purchaseInfo` are shared by all instances, so
 * `init` must run before `startConnection` or `pay`.
 */
package com.misarel.hei.pay;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKRequestProductCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.PayAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.LocaleUtils;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayAdapterGooglePlay extends PayAdapterBase {
    private static final String TAG = "[PayAdapterGooglePlay]";
    /**
     * Built by `init` and set to null by `destory` after `endConnection`. Every connection,
     * purchase and query path dereferences it, so `init` has to run before any of them.
     */
    private static BillingClient billingClient;
    private ChannelSDKCallback channelSDKCallback;
    /**
     * Holds the purchase list from the most recent successful `onPurchasesUpdated`. It stays null
     * until that callback first runs, and `savePaymentMsg` and `getVerifyOrderExtra` iterate it
     * directly.
     */
    private static List<Purchase> purchaseInfo;
    /**
     * Becomes true only when billing setup finishes with OK, and false again on disconnect. `pay`
     * and the query methods check it before touching the client.
     */
    public static boolean initPaySuccess = false;

    /**
     * Returns at once when already connected; otherwise it relies on `billingClient` having been
     * built by `init`. Setup completes asynchronously, so callers return before `initPaySuccess`
     * changes. That is why `pay` and the queries report failure and call this again rather than
     * waiting.
     */
    public static void startConnection(final Activity activity) {
        if (initPaySuccess && billingClient != null && billingClient.isReady()) {
            HeLog.d("GooglePlay, The BillingClient has init success");
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    initPaySuccess = true;
                    HeLog.d("GooglePlay, The BillingClient is ready. You can query purchases ");
                    // Runs the product-info request first and then the missed-order query. The
                    // static `queryPurchases` checks `initPaySuccess`, which was set just above,
                    // so it proceeds.
                    requestAllProductInfo(activity);
                    queryPurchases(activity);
                } else {
                    HeLog.e("GooglePlay, The BillingClient init failed  "
                            + "DebugMessage:" + billingResult.getDebugMessage()
                            + " ResponseCode:" + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                //初始化未成功中断或者连接丢失 重连机制
                initPaySuccess = false;
                // With the flag now false, the early-return check in `startConnection` is skipped
                // and a fresh connection attempt with a new listener starts immediately. Each
                // further disconnect repeats this.
                HeLog.e("GooglePlay, The BillingClient Disconnected,   reStartConnection ");
                startConnection(activity);
            }
        });
    }

    /**
     * Does nothing unless connected. It loads the helper class by name, creates it with its
     * no-argument constructor and invokes `queryChannelMissOrder(activity, "googleplay")`. Any
     * reflection failure (missing class, method or constructor, or an exception thrown inside the
     * call) is caught and only printed. This static overload is distinct from the four-argument
     * instance `queryPurchases` below.
     */
    public static void queryPurchases(Activity activity) {
        if (!initPaySuccess) {
            return;
        }
        try {
            //通过反射调用 HeSDKPayHelper 查询渠道漏单
            Class clazz = Class.forName("com.misarel.hei.android.helper.HeSDKPayHelper");
            Method method = clazz.getDeclaredMethod("queryChannelMissOrder", Activity.class, String.class);
            Object payHelper = clazz.newInstance();
            method.invoke(payHelper, activity, "googleplay");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reflective pattern as the static `queryPurchases`, calling the helper's
     * `requestAllProductInfo`. Unlike that method, it does not check `initPaySuccess` first.
     */
    public static void requestAllProductInfo(Activity activity) {
        try {
            Class clazz = Class.forName("com.misarel.hei.android.helper.HeSDKPayHelper");
            Method method = clazz.getDeclaredMethod("requestAllProductInfo", Activity.class, String.class);
            Object payHelper = clazz.newInstance();
            method.invoke(payHelper, activity, "googleplay");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only builds the client; no connection starts here. Pending purchases are enabled, and every
     * purchase result is routed to this instance's `purchasesUpdatedListener`. Because the client
     * is static, calling `init` on another instance redirects those results to that instance.
     */
    public void init(Activity activity) {
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
    }

    @Override
    public void pay(Activity activity, PaymentInfo info, UserInfo user, ChannelSDKCallback callback) {
        // The callback and payment info are stored before any check, so `purchasesUpdatedListener`
        // can report to this caller and log this order id when the flow finishes.
        this.channelSDKCallback = callback;
        payInfo = info;
        // When not ready, it reports code 203 immediately and starts reconnecting; the caller has
        // to retry the payment once setup succeeds.
        if (!initPaySuccess || billingClient == null || !billingClient.isReady()) {
            HeLog.e("[PayAdapterGooglePlay]GooglePlay pay failed,  init failed  ");
            startConnection(activity);
            this.channelSDKCallback.onResult(0, 203, "Google Play Service is Invailed");
            return;
        }

        try {
            // Stored in the static field, where `savePaymentMsg` later reads it to choose between
            // consuming and acknowledging. Only the subscription type needs the device feature
            // check below.
            skuType = info.getSkuType();
            if (skuType.equals("autoRenewableSubscriptions")) {

                if (billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    this.channelSDKCallback.onResult(0, 200, "The current device does not support the autoRenewableSubscriptions function");
                    return;
                }
            }

            // This is the `SkuDetails` JSON that `querySkuDetailsAsync` writes into the
            // `PaymentInfo`, so product info must have been fetched for this item before paying.
            String skuDetailsStr = info.getOriginalJson();
            if (TextUtils.isEmpty(skuDetailsStr)) {
                this.channelSDKCallback.onResult(0, 200, "SkuDetails null");
                return;
            }
            // This object is only logged; the billing flow is built separately below.
            JSONObject channelPayInfo = new JSONObject();
            channelPayInfo.put("skuType", skuType);
            channelPayInfo.put("jsonSkuDetails", skuDetailsStr);
            channelPayInfo.put("AccountId", user.getUserID());
            channelPayInfo.put("ProfileId", info.getOrderId());
            HeLog.e("GooglePlay ChannelPayInfo ： " + channelPayInfo.toString());

            // The `SkuDetails` constructor parses the JSON. A malformed string throws
            // `JSONException`, which lands in the catch below with code 200.
            SkuDetails skuDetails = new SkuDetails(skuDetailsStr);
            //发起支付请求
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(skuDetails);
            builder.setObfuscatedAccountId(user.getUserID());
            builder.setObfuscatedProfileId(info.getOrderId());
            BillingFlowParams flowParams = builder.build();

            // OK only means the purchase screen opened; the outcome arrives in
            // `purchasesUpdatedListener`. For the non-OK codes handled here, this method only logs
            // and invokes no callback.
            BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                HeLog.d("GooglePlay 支付界面已成功拉起 在PurchasesUpdatedListener中处理回调结果 ");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                HeLog.e("GooglePlay 用户取消购买 ： " + billingResult.getDebugMessage());
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                HeLog.e("GooglePlay 用户已经拥有此商品 ： " + billingResult.getDebugMessage());
            } else {
                HeLog.e("[PayAdapterGooglePlay]GooglePlay 支付异常 ： " + billingResult.getResponseCode() + "  " + billingResult.getDebugMessage());
            }
        } catch (Exception e) {
            // Catches failures such as JSON parsing of the `SkuDetails` string or a null sku type
            // (`equals` on null). Each is reported as code 200.
            HeLog.e(TAG, e.getMessage(), e);
            this.channelSDKCallback.onResult(0, 200, "支付发生异常");
        }
    }

    @Override
    public void consumeAsync(Activity activity, String s) {
        HeLog.e("GooglePlay  consumeAsync " + s);
        JSONObject jsonInfo;
        try {
            jsonInfo = new JSONObject(s);
            String orderId = jsonInfo.optString("orderId");
            String purchaseToken = jsonInfo.optString("purchaseToken");
            String skuType = jsonInfo.optString("skuType");
            boolean isAcknowledged = jsonInfo.optBoolean("acknowledged");
            commodityHandling(skuType, purchaseToken, orderId, isAcknowledged);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reconnects only when the last setup failed or the connection dropped; a connected client is
     * left alone.
     */
    public void resume(Activity activity) {
        if (!initPaySuccess) {
            startConnection(activity);
        }
    }

    public void onPause(Activity activity) {
    }

    /**
     * Ends the connection and drops the client only when it is ready; a client that never
     * connected is kept. After the client becomes null, `init` must run again before
     * `startConnection`.
     */
    public void destory(Activity activity) {
        try {
            if (billingClient != null && billingClient.isReady()) {
                billingClient.endConnection();
                billingClient = null;
            }
        } catch (Exception e) {
            HeLog.e("GooglePlay, " + "destory execption : " + e.getMessage());
        }
    }

    @Override
    public boolean hasQueryMissOrder() {
        return true;
    }

    @Override
    public void queryPurchases(Activity activity, List<PaymentInfo> list, ChannelSDKRequestProductCallback requestProductCallback) {
        if (!initPaySuccess || billingClient == null) {
            HeLog.d("GooglePlay pay  init failed  ");
            startConnection(activity);
            requestProductCallback.onResult(0, null);
            return;
        }
        HeLog.d("GooglePlay queryPurchases  INAPP ");
        // Any type other than `"autoRenewableSubscriptions"` selects `INAPP` in the private
        // overload, so this string covers one-time items.
        queryPurchases(activity, "comsubables", list, requestProductCallback);

        HeLog.d("GooglePlay queryPurchases  SUBS ");
        queryPurchases(activity, "autoRenewableSubscriptions", list, requestProductCallback);
    }

    @Override
    public void requestInAppProductInfo(Activity activity, List<PaymentInfo> data, ChannelSDKRequestProductCallback requestProductCallback) {
        HeLog.d("GooglePlay requestInAppProductInfo INAPP call... ");
        if (initPaySuccess && billingClient != null) {
            List<String> skuList = new ArrayList<>();
            List<PaymentInfo> productDataList = new ArrayList<>();
            for (PaymentInfo pay : data) {
                if (!pay.getSkuType().equals("autoRenewableSubscriptions")) {
                    skuList.add(pay.getSku());
                    productDataList.add(pay);
                }
            }
            if (skuList.size() == 0) {
                requestProductCallback.onResult(0, null);
                HeLog.d("GooglePlay 查询商品信息异常 内购商品为空 ");
                return;
            }
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            //INAPP 一次性购买、订阅 SUBS
            builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            querySkuDetailsAsync(activity, builder, productDataList, requestProductCallback);
        } else {
            HeLog.e("GooglePlay pay  init failed， can not requestInAppProductInfo   ");
            requestProductCallback.onResult(0, null);
            startConnection(activity);
            return;
        }
    }

    @Override
    public void requestSubProductInfo(Activity activity, List<PaymentInfo> data, ChannelSDKRequestProductCallback requestProductCallback) {
        HeLog.d("GooglePlay requestSubProductInfo SUBS call... ");
        if (initPaySuccess && billingClient != null) {
            List<String> skuList = new ArrayList<>();
            List<PaymentInfo> productDataList = new ArrayList<>();
            for (PaymentInfo pay : data) {
                if (pay.getSkuType().equals("autoRenewableSubscriptions")) {
                    skuList.add(pay.getSku());
                    productDataList.add(pay);
                }
            }
            if (skuList.size() == 0) {
                requestProductCallback.onResult(0, null);
                HeLog.d("GooglePlay 查询商品信息异常 当前无订阅商品 ");
                return;
            }
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            //INAPP 一次性购买、订阅 SUBS
            builder.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            querySkuDetailsAsync(activity, builder, productDataList, requestProductCallback);
        } else {
            HeLog.d("GooglePlay pay  init failed  ");
            requestProductCallback.onResult(0, null);
            startConnection(activity);
            return;
        }
    }

    @Override
    public void queryInAPPPurchaseHistoryAsync(Activity activity, List<PaymentInfo> data, ChannelSDKRequestProductCallback requestProductCallback) {
        if (!initPaySuccess || billingClient == null) {
            HeLog.d("GooglePlay pay  init failed  ");
            startConnection(activity);
            requestProductCallback.onResult(0, null);
            return;
        }

        PurchaseHistoryResponseListener purchaseHistoryResponseListener = new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {

                List<PaymentInfo> products = new ArrayList<>();
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    requestProductCallback.onResult(0, products);
                    return;
                }
                if (purchasesList.size() != 0) {
                    for (PurchaseHistoryRecord purchaseHistoryRecord : purchasesList) {
                        HeLog.d("GooglePlay queryInAPPPurchaseHistoryAsync PurchaseHistoryRecord ： " + purchaseHistoryRecord.toString());
                        for (PaymentInfo pay : data) {
                            if (pay.getSku().equals(purchaseHistoryRecord.getSku())) {
                                PaymentInfo paymentInfo = new PaymentInfo();
                                paymentInfo.setGoodsId(pay.getGoodsId());
                                paymentInfo.setPrice(pay.getPrice());
                                paymentInfo.setSku(purchaseHistoryRecord.getSku());
                                paymentInfo.setSkuType(pay.getSkuType());
                                paymentInfo.setCurrency(pay.getCurrency());
                                paymentInfo.setPurchaseToken(purchaseHistoryRecord.getPurchaseToken());
                                paymentInfo.setOriginalJson(purchaseHistoryRecord.getOriginalJson());
                                paymentInfo.setSignature(purchaseHistoryRecord.getSignature());
                                // The purchase time is kept twice: as a decimal string in
                                // `purchaseTime` and as the raw number in `paytime`.
                                paymentInfo.setPurchaseTime(purchaseHistoryRecord.getPurchaseTime() + "");
                                paymentInfo.setPaytime(purchaseHistoryRecord.getPurchaseTime());
                                products.add(paymentInfo);
                            }
                        }
                    }
                }
                requestProductCallback.onResult(1, products);
            }
        };
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, purchaseHistoryResponseListener);
    }

    @Override
    public void querySUBSPurchaseHistoryAsync(Activity activity, List<PaymentInfo> data, ChannelSDKRequestProductCallback requestProductCallback) {

        if (!initPaySuccess || billingClient == null) {
            HeLog.d("GooglePlay pay  init failed  ");
            startConnection(activity);
            requestProductCallback.onResult(0, null);
            return;
        }

        PurchaseHistoryResponseListener purchaseHistoryResponseListener = new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {

                List<PaymentInfo> products = new ArrayList<>();
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    requestProductCallback.onResult(0, products);
                    return;
                }

                if (purchasesList.size() != 0) {
                    for (PurchaseHistoryRecord purchaseHistoryRecord : purchasesList) {
                        HeLog.d("GooglePlay querySUBSPurchaseHistoryAsync PurchaseHistoryRecord ： " + purchaseHistoryRecord.toString());
                        for (PaymentInfo pay : data) {
                            if (pay.getSku().equals(purchaseHistoryRecord.getSku())) {
                                PaymentInfo paymentInfo = new PaymentInfo();
                                paymentInfo.setGoodsId(pay.getGoodsId());
                                paymentInfo.setPrice(pay.getPrice());
                                paymentInfo.setSku(purchaseHistoryRecord.getSku());
                                paymentInfo.setSkuType(pay.getSkuType());
                                paymentInfo.setCurrency(pay.getCurrency());
                                paymentInfo.setPurchaseToken(purchaseHistoryRecord.getPurchaseToken());
                                paymentInfo.setOriginalJson(purchaseHistoryRecord.getOriginalJson());
                                paymentInfo.setSignature(purchaseHistoryRecord.getSignature());
                                paymentInfo.setPurchaseTime(purchaseHistoryRecord.getPurchaseTime() + "");
                                paymentInfo.setPaytime(purchaseHistoryRecord.getPurchaseTime());
                                products.add(paymentInfo);
                            }
                        }
                    }
                }
                requestProductCallback.onResult(1, products);
            }
        };
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, purchaseHistoryResponseListener);
    }

    @Override
    public void savePaymentMsg(Activity activity, String data) {
        for (Purchase purchase : purchaseInfo) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (payInfo != null && !TextUtils.isEmpty(payInfo.getOrderId())) {
                    commodityHandling(skuType, purchase.getPurchaseToken(), payInfo.getOrderId(), purchase.isAcknowledged());
                }
            }
        }
    }

    @Override
    public boolean needVerifyOrderStatus() {
        return true;
    }


    /**
     * Fills the caller's `PaymentInfo` objects in place: currency, original JSON (later read by
     * `pay`), the display price and a numeric price. A non-OK result replies `(0, null)` and a
     * null list replies `(1, null)`. A non-empty match set replies `(1, products)`, while a list
     * with no matching sku produces no callback at all.
     */
    private void querySkuDetailsAsync(final Activity activity, SkuDetailsParams.Builder builder, final List<PaymentInfo> productDataList, final ChannelSDKRequestProductCallback requestProductCallback) {
        //异步查询商品信息，查询结果在SkuDetailsResponseListener 中处理
        final List<PaymentInfo> products = new ArrayList<>();
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    HeLog.e("GooglePlay 查询商品信息异常 ： " + billingResult.getResponseCode() + "   " + billingResult.getDebugMessage());
                    requestProductCallback.onResult(0, null);
                    return;
                }
                if (skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        for (PaymentInfo p : productDataList) {
                            if (p.getSku().equals(skuDetails.getSku())) {
                                p.setCurrency(skuDetails.getPriceCurrencyCode());
                                p.setOriginalJson(skuDetails.getOriginalJson());
                                String gameCoin;
                                try {
                                    //按 US 格式将微单位价格转换为两位小数
                                    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
                                    DecimalFormat decimalFormat = new DecimalFormat("0.00", otherSymbols);
                                    // Multiplying by 1.0 forces floating-point division of micros
                                    // by one million. With US symbols the separator is always a
                                    // dot: 4990000 micros gives `"4.99"`, and 1234567 micros gives
                                    // 1.234567, which formats as `"1.23"`.
                                    gameCoin = decimalFormat.format(skuDetails.getPriceAmountMicros() * 1.0 / 1000000);
                                } catch (Exception e) {
                                    // This fallback formats with the default locale's symbols, so
                                    // the separator can differ from the dot used above.
                                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                                    gameCoin = decimalFormat.format(skuDetails.getPriceAmountMicros() * 1.0 / 1000000);
                                    HeLog.e("GooglePlay 当前价格获取异常 当前价格为 " + gameCoin + "   Local：" + LocaleUtils.getCurrentLocale(activity));
                                }

                                // The display price is Play's formatted string, which can include
                                // a currency symbol; `price` holds only the two-decimal number
                                // computed above.
                                p.setShowPrice(skuDetails.getPrice());
                                p.setPrice(gameCoin);
                                products.add(p);
                                HeLog.d("GooglePlay 获取商品信息成功 : " + p.toString());
                                HeLog.d("GooglePlay 获取商品信息成功 skuDetails: " + skuDetails.toString());
                            }
                        }
                    }
                    HeLog.d("GooglePlay 获取商品信息成功 商品数量： " + products.size());
                    //只有在此处进行回调操作，才是确保所有商品都已查询完成并返回给了CP
                    if (products != null && products.size() != 0)
                        requestProductCallback.onResult(1, products);
                } else {
                    HeLog.e("GooglePlay 查询商品信息成功，但查询到的商品列表为空");
                    requestProductCallback.onResult(1, null);
                }
            }
        });
    }

    /**
     * 查询购买记录
     * SkuType.INAPP：包含已购买的消耗品和不可消耗项目的项目
     * SkuType.SUBS：包含所有当前有效订阅
     */
    private void queryPurchases(Activity activity, String skuType, List<PaymentInfo> productDataList, ChannelSDKRequestProductCallback requestProductCallback) {
        // Uses the synchronous, cached `queryPurchases` from the billing library. A non-OK result
        // is only logged and the callback is not invoked. Each purchase is matched to
        // `productDataList` by sku and copied into a new `PaymentInfo`, which is then filtered by
        // type as the branches below show.
        Purchase.PurchasesResult purchasesResult;
        if (skuType.equals("autoRenewableSubscriptions")) {
            purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        } else {
            purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        }
        if (purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            HeLog.e("GooglePlay queryPurchases 异常信息 ： " + purchasesResult.getBillingResult().getDebugMessage());
            return;
        }

        List<PaymentInfo> products = new ArrayList<>();

        List<Purchase> purchases = purchasesResult.getPurchasesList();
        if (purchases != null) {

            HeLog.d("GooglePlay queryPurchases PurchaseList ： " + purchases.size());

            for (Purchase purchase : purchases) {
                for (PaymentInfo p : productDataList) {
                    if (p.getSku().equals(purchase.getSku())) {
                        PaymentInfo paymentInfo = new PaymentInfo();
                        paymentInfo.setSkuType(p.getSkuType());
                        paymentInfo.setPrice(p.getPrice());
                        paymentInfo.setGoodsId(p.getGoodsId());
                        paymentInfo.setSku(purchase.getSku());
                        paymentInfo.setOriginalJson(purchase.getOriginalJson());
                        paymentInfo.setSignature(purchase.getSignature());
                        paymentInfo.setPaytime(purchase.getPurchaseTime());
                        paymentInfo.setPurchaseTime(purchase.getPurchaseTime() + "");
                        paymentInfo.setAutoRenewing(purchase.isAutoRenewing());
                        paymentInfo.setPurchaseToken(purchase.getPurchaseToken());
                        paymentInfo.setPurchaseState(purchase.getPurchaseState());
                        // These read back the account and profile ids that `pay` set, so `orderId`
                        // here is the order id, while `channelOrderId` is Play's own order id.
                        paymentInfo.setPurchaseUid(purchase.getAccountIdentifiers().getObfuscatedAccountId());
                        paymentInfo.setOrderId(purchase.getAccountIdentifiers().getObfuscatedProfileId());
                        paymentInfo.setChannelOrderId(purchase.getOrderId());
                        paymentInfo.setAcknowledged(purchase.isAcknowledged());

                        HeLog.d("GooglePlay queryPurchases getObfuscatedProfileId： " + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                        HeLog.d("GooglePlay queryPurchases getObfuscatedAccountId： " + purchase.getAccountIdentifiers().getObfuscatedAccountId());


                        if (p.getSkuType().equals("autoRenewableSubscriptions")) {
                            // 订阅商品
                            if (!purchase.isAcknowledged()) {
                                // 尚未确认，返回到Core处理
                                HeLog.d("GooglePlay 订阅商品,尚未通知过用户。 返回到Core处理当前商品信息");
                                products.add(paymentInfo);
                            } else {
                                // 已确认，根据缓存的过期时间判断是否需要返回到Core处理
                                HeLog.d("GooglePlay 订阅商品,已经通知过用户。 当前商品是否还在续订状态 ： " + purchase.isAutoRenewing());
                                // The expiry is cached under a key built from Play's order id. An
                                // expiry of 0 or any past time gives a negative hour count below,
                                // which sends the purchase back for handling.
                                long expiryMillis = HeSharedPreferences.getLong(activity, "he_expiryMillis_" + purchase.getOrderId());
                                HeLog.d("GooglePlay 订阅商品  商品还在续订状态 过期时间为 ： " + expiryMillis);
                                // Integer division truncates toward zero to whole hours. For
                                // example, 23.9 hours left gives 23, so the purchase is returned;
                                // 25 hours left gives 25, so it is skipped.
                                int expireTime = (int) ((expiryMillis - System.currentTimeMillis()) / (1000 * 60 * 60));
                                if (expiryMillis < System.currentTimeMillis())
                                    HeLog.d("GooglePlay 订阅商品  订阅已过期 可能 GetInfo 接口数据异常 ");
                                if (expireTime < 24) {
                                    HeLog.d("GooglePlay 订阅商品  未查询到缓存的过期时间或者距离过期时间只有 24小时以内  返回到Core处理当前商品信息 ");
                                    products.add(paymentInfo);

                                } else {
                                    //距离过期时间较久，暂不处理
                                    HeLog.d("GooglePlay 订阅商品  查询到缓存的过期时间且距离过期时间较久  暂不处理  ");
                                }
                            }
                        } else if (p.getSkuType().equals("comsubables")) {
                            //可消耗商品，直接返回到Core处理
                            products.add(paymentInfo);
                        } else {
                            //一次性商品，尚未确认时返回到Core处理
                            if (!purchase.isAcknowledged()) {
                                HeLog.d("不可消耗约商品,尚未通知过用户。 返回到Core处理当前商品信息");
                                products.add(paymentInfo);
                            } else {
                                HeLog.d("不可消耗约商品,已经通知过用户,不做处理");
                            }
                        }

                        HeLog.d("GooglePlay queryPurchases Purchase ： " + purchase.getSignature());
                        HeLog.d("GooglePlay queryPurchases Purchase ： " + purchase.getOriginalJson());
                        HeLog.d("GooglePlay queryPurchases Purchase ： " + purchase.toString());
                        HeLog.d("GooglePlay queryPurchases PaymentInfo : " + paymentInfo.toString());
                    }
                }
            }
            HeLog.d("GooglePlay queryPurchases products ： " + products.size());
            //只有在此处进行回调操作，才是确保所有商品都已查询完成并返回给了CP
            if (products.size() != 0)
                requestProductCallback.onResult(1, products);
        } else {
            HeLog.d("GooglePlay queryPurchases PurchaseList null ");
        }
    }

    /**
     * Consume outcomes are only logged; nothing reports them back to the payment callback.
     */
    private ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            HeLog.d("GooglePlay ConsumeResponseListener： " + billingResult.getResponseCode());
            String message = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? "Consume Success" : "Consume Failed";
            HeLog.d("GooglePlay ConsumeResponseListener： " + message);
        }
    };

    /**
     * Acknowledge outcomes are likewise only logged.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            HeLog.d("GooglePlay AcknowledgePurchaseResponseListener： " + billingResult.getResponseCode());
            String message = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? "Acknowledge Success" : "Acknowledge Failed";
            HeLog.d("GooglePlay AcknowledgePurchaseResponseListener： " + message);
        }
    };

    /**
     * A `"comsubables"` item is consumed whether or not it was acknowledged. Every other type is
     * acknowledged, and only when it is not yet acknowledged. `indexOrderId` appears only in logs.
     * Both Play calls report through the logging listeners above.
     */
    private void commodityHandling(String skuType, String purchaseToken, String indexOrderId, boolean isAcknowledged) {
        HeLog.d("GooglePlay queryPurchases skuType： " + skuType);
        if (skuType.equals("comsubables")) {
            //可消耗商品
            HeLog.d("GooglePlay commodityHandling consumeAsync " + indexOrderId);
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
            billingClient.consumeAsync(consumeParams, consumeResponseListener);
            return;
        }
        HeLog.d("GooglePlay commodityHandling acknowledgePurchase " + indexOrderId);
        //不可消耗商品及订阅商品
        if (!isAcknowledged) {
            //定单最终处理步骤之一
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        } else {
            HeLog.d("GooglePlay  already commodityHandling acknowledgePurchase ");
        }
    }

    /**
     * Receives every purchase result for the client built in `init`. OK reports each `PURCHASED`
     * entry as `(1, 201, Play order id)` and each `PENDING` one as `(4, 210, …)`, ignoring other
     * states. `ITEM_ALREADY_OWNED` gives `(3, 208)`, `USER_CANCELED` gives `(2, 200)`, and any
     * other code gives `(0, 200)` with that code and the debug message. Several branches log
     * `payInfo`'s order id, which assumes `pay` has run.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
            HeLog.e("GooglePlay,Pay  onPurchasesUpdated ： " + billingResult.getResponseCode());
            HeLog.d("GooglePlay,Pay  onPurchasesUpdated purchases： " + ((purchases != null && purchases.size() != 0) ? purchases.size() : 0));

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                HeLog.d("GooglePlay,Pay  SUCCESS");
                // The stored list is replaced wholesale, so `savePaymentMsg` and
                // `getVerifyOrderExtra` see only this latest batch.
                purchaseInfo = purchases;
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        HeLog.d("GooglePlay,Pay  Purchase : " + purchase.getOriginalJson());
                        //通知core 购买成功信息  由Core处理此订单的通知以及后续操作或者订阅情况下的多次回调。
                        if (channelSDKCallback != null) {
                            channelSDKCallback.onResult(1, 201, purchase.getOrderId());
                        }
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        HeLog.e("GooglePlay,Pay  Purchase : Pending sdkOrderId：" + payInfo.getOrderId() + "  " + purchase.getOriginalJson());
                        if (channelSDKCallback != null) {
                            channelSDKCallback.onResult(4, 210, purchase.getOrderId());
                        }

                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                if (purchases != null && purchases.size() != 0) {
                    for (int i = 0; i < purchases.size(); i++) {
                        HeLog.e("GooglePlay,Pay  Purchase : owned sdkOrderId：" + payInfo.getOrderId() + "  " + purchases.get(i).getOriginalJson());
                    }
                }
                if (channelSDKCallback != null) {
                    channelSDKCallback.onResult(3, 208, "ITEM_ALREADY_OWNED");
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                if (purchases != null && purchases.size() != 0) {
                    for (int i = 0; i < purchases.size(); i++) {
                        HeLog.e("GooglePlay,Pay  Purchase : cancel purchase：" + purchases.get(i).getOriginalJson());
                    }
                }
                HeLog.e("GooglePlay,Pay  Purchase : cancel sdkOrderId：" + payInfo.getOrderId());
                if (channelSDKCallback != null) {
                    channelSDKCallback.onResult(2, 200, "user cancel");
                }
            } else {
                if (purchases != null && purchases.size() != 0) {
                    for (int i = 0; i < purchases.size(); i++) {
                        HeLog.e("GooglePlay,Pay  Purchase : failed : " + purchases.get(i).getOriginalJson());
                    }
                }
                HeLog.e("GooglePlay,Pay  Purchase : failed sdkOrderId：" + payInfo.getOrderId() + "  code: " + billingResult.getResponseCode() + "  msg:" + billingResult.getDebugMessage());
                if (channelSDKCallback != null) {
                    channelSDKCallback.onResult(0, 200, "GooglePlay,Pay  FAILED code:" + billingResult.getResponseCode() + billingResult.getDebugMessage());
                }

            }
        }
    };


    /**
     * Both fields are static and set by `pay`, so all instances share them; a later `pay`
     * overwrites what `savePaymentMsg` and `getVerifyOrderExtra` use.
     */
    private static String skuType;
    private static PaymentInfo payInfo;

    @Override
    public HashMap<String, String> getVerifyOrderExtra() {
        HashMap<String, String> extraInfo = new HashMap<String, String>();
        JSONArray jsonArray = new JSONArray();
        StringBuilder stringBuilder = new StringBuilder();
        for (Purchase purchase : purchaseInfo) {
            jsonArray.put(purchase.getOriginalJson());
            stringBuilder.append(purchase.getSignature());
        }

        HeLog.d("GooglePlay getOriginalJson :" + jsonArray.toString());

        extraInfo.put("purchaseDatas", jsonArray.toString());
        extraInfo.put("orderIds", payInfo.getOrderId());
        extraInfo.put("dataSignatures", stringBuilder.toString());
        return extraInfo;
    }
}
