/*
 * Payment tests drive the Google Play flows through AppActivity's static JS entry points and
 * HeSDKPayHelper, with the billing client controlled by test hooks and the orders held in
 * PaymentServer. purchase() waits until the product list loaded at launch has arrived, starts a
 * purchase and parses the arguments of purchaseCb. Each test then checks the order's state in
 * PaymentServer and the unconsumed purchases, read through a fresh BillingClient in owned().
 * listen() swaps in its own pay listener so that onQueryMissOrder answers can be captured. JUnit
 * runs resetPayment before AppHarness.resetSdk, so billing, server orders and the pay helper's
 * statics are cleared alongside the SDK singletons.
 */
package org.cocos2dx.javascript;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.android.callback.HeSDKPayListener;
import com.misarel.hei.android.helper.HeSDKPayHelper;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.stub.server.PaymentServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** G, H and Y: product info, purchases and missing orders, as the game's JS and the SDK start them. */
public class PaymentTest extends AppHarness {
    /**
     * One day in milliseconds, used for the subscription expiry checks.
     */
    private static final long DAY = 86400000L;

    @After
    public void resetPayment() throws Exception {
        BillingClient.resetForTest();
        PaymentServer.reset();
        reset("com.misarel.hei.android.helper.HeSDKPayHelper", "products", new ArrayList<PaymentInfo>());
        reset("com.misarel.hei.android.helper.HeSDKPayHelper", "payListener", null);
    }

    @Test
    public void productInfoCarriesPlayPrices() throws Exception {
        AppActivity.requestProductInfo();
        // The first callback argument is a string that itself holds the JSON array of products, so
        // it is parsed a second time.
        JSONArray products = new JSONArray(args(awaitJs("requestProductInfoCb")).getString(0));
        assertEquals(2, products.length());
        assertProduct(products.getJSONObject(0), "gold_100", "play.gold_100", "0.99");
        assertProduct(products.getJSONObject(1), "vip_month", "play.vip_month", "2.99");
    }

    @Test
    public void unpaidPurchaseCancelsItsOrder() throws Exception {
        JSONArray cb = purchase("gold_100", "0.99", "100 gold");
        // In these tests purchaseCb's first argument is 1 for a verified purchase, 0 for a failure
        // and 2 for a purchase that was not paid. The second argument is the server order id, and
        // the fourth is the payload given to requestPurchase.
        assertEquals(2, cb.getInt(0));
        assertEquals("payload", cb.getString(3));
        // The cancel request reaches the server after the callback, so the order state is polled
        // rather than read once.
        await("order cancelled", () -> "cancelled".equals(PaymentServer.order(cb.getString(1)).getString("status")));
    }

    @Test
    public void paidPurchaseIsVerifiedAndConsumed() throws Exception {
        BillingClient.setPaysForTest(true);
        JSONArray cb = purchase("gold_100", "0.99", "100 gold");
        assertEquals(1, cb.getInt(0));
        assertEquals("paid", PaymentServer.order(cb.getString(1)).getString("status"));
        // A verified in-app purchase is consumed, so Play no longer reports it as owned.
        assertTrue(owned(BillingClient.SkuType.INAPP).isEmpty());
    }

    @Test
    public void unknownGoodsFails() throws Exception {
        // The server's payment/init rejects an unknown goodsId, and the SDK reports that as code
        // 0.
        assertEquals(0, purchase("no_such_goods", "0.99", "x").getInt(0));
    }

    @Test
    public void verificationRetriedOnCode38() throws Exception {
        BillingClient.setPaysForTest(true);
        PaymentServer.busyVerifications = 2;
        assertEquals(1, purchase("gold_100", "0.99", "100 gold").getInt(0));
        // Back at 0 shows that both busy answers were used up by retries before the third
        // verification succeeded.
        assertEquals(0, PaymentServer.busyVerifications);
    }

    /** Verification fails (busy past the retries): the purchase stays owned until the miss-order query. */
    @Test
    public void unverifiedPurchaseIsRecoveredAsMissOrder() throws Exception {
        BillingClient.setPaysForTest(true);
        // Four busy answers outlast the retries that were enough for two in the previous test, so
        // verification ends in failure.
        PaymentServer.busyVerifications = 4;
        JSONArray cb = purchase("gold_100", "0.99", "100 gold");
        assertEquals(0, cb.getInt(0));
        assertEquals("created", PaymentServer.order(cb.getString(1)).getString("status"));
        assertEquals(1, owned(BillingClient.SkuType.INAPP).size());

        // The next start: billing connects on resume and the missing orders are queried.
        List<String> missOrders = listen();
        // With initPaySuccess cleared, the resume goes through billing setup again, as it would on
        // a fresh start.
        reset("com.misarel.hei.pay.PayAdapterGooglePlay", "initPaySuccess", false);
        controller.pause().resume();
        await("miss order reported", () -> !missOrders.isEmpty());
        // Entries are "code orders"; substring(2) drops a one-digit code and its space, so "1
        // [{...}]" leaves "[{...}]".
        JSONObject order = new JSONArray(missOrders.get(0).substring(2)).getJSONObject(0);
        assertEquals(cb.getString(1), order.getString("orderId"));
        assertEquals("paid", order.getString("status"));
        assertTrue(owned(BillingClient.SkuType.INAPP).isEmpty());
    }

    @Test
    public void foreignPurchaseIsNotConsumed() throws Exception {
        // The added purchase names no order the server created, so the query must answer code 0
        // and leave the purchase unconsumed.
        BillingClient.addOwnedPurchaseForTest(activity, "play.gold_100", "", "HE-of-another-app");
        List<String> missOrders = listen();
        new HeSDKPayHelper().queryChannelMissOrder(activity, "googleplay");
        await("miss order answer", () -> !missOrders.isEmpty());
        assertTrue(missOrders.get(0).startsWith("0 "));
        assertEquals(1, owned(BillingClient.SkuType.INAPP).size());
    }

    /** The expiry is stored; the subscription comes back to the SDK only within 24 h of it. */
    @Test
    public void subscriptionExpiryStoredAndRecheckedWithin24Hours() throws Exception {
        BillingClient.setPaysForTest(true);
        JSONArray cb = purchase("vip_month", "2.99", "VIP month");
        assertEquals(1, cb.getInt(0));
        // The preference key uses Play's order id, which PaymentServer's verify stores on the
        // order as channelOrderId.
        String key = "he_expiryMillis_" + PaymentServer.order(cb.getString(1)).getString("channelOrderId");
        long expiry = HeSharedPreferences.getLong(activity, key);
        assertTrue(expiry > System.currentTimeMillis() + 29 * DAY);
        // A subscription is acknowledged rather than consumed, so it stays owned.
        assertTrue(owned(BillingClient.SkuType.SUBS).get(0).isAcknowledged());

        PaymentInfo vip = new PaymentInfo();
        vip.setSku("play.vip_month");
        vip.setSkuType("autoRenewableSubscriptions");
        List<PaymentInfo> due = new ArrayList<>();
        // With the stored expiry about a month away, the callback must return nothing, since the
        // subscription is not yet due for a recheck.
        ChannelAdapterFactory.getInstance().getChannelAdapter("googleplay").getPayAdapter()
                .queryPurchases(activity, Collections.singletonList(vip), (code, found) -> due.addAll(found));
        assertTrue(due.isEmpty());

        // An expiry one hour ahead falls within the 24 h window, so the next miss-order query
        // rechecks the subscription and reports code 1.
        HeSharedPreferences.put(activity, key, System.currentTimeMillis() + 3600000L);
        List<String> missOrders = listen();
        new HeSDKPayHelper().queryChannelMissOrder(activity, "googleplay");
        await("subscription rechecked", () -> !missOrders.isEmpty());
        assertTrue(missOrders.get(0).startsWith("1 "));
        // The recheck writes the server's expiry back over the one-hour value, so the key holds
        // the original expiry again.
        assertEquals(expiry, HeSharedPreferences.getLong(activity, key));
    }

    private static void assertProduct(JSONObject product, String goodsId, String sku, String price) {
        assertEquals(goodsId, product.optString("goodsId"));
        assertEquals(sku, product.optString("sku"));
        assertEquals(price, product.optString("price"));
    }

    /** The game's purchase call, once the product info the start asked for is in; purchaseCb's arguments. */
    private JSONArray purchase(String goodsId, String price, String name) throws Exception {
        // products is a static list, hence get(null); it is filled asynchronously by the product
        // config request made at launch.
        Field products = HeSDKPayHelper.class.getDeclaredField("products");
        products.setAccessible(true);
        await("product info", () -> !((List<?>) products.get(null)).isEmpty());
        AppActivity.requestPurchase(goodsId, price, name, "desc", "googleplay", "payload");
        return args(awaitJs("purchaseCb"));
    }

    /** The arguments of a window['name'](...) script. */
    private static JSONArray args(String script) throws Exception {
        // Takes the text between "](" and the last ")" and wraps it in brackets, so window['x'](2,
        // "a") parses as [2,"a"].
        return new JSONArray("[" + script.substring(script.indexOf("](") + 2, script.lastIndexOf(')')) + "]");
    }

    /** The purchases Play holds for the user and not consumed. */
    private List<Purchase> owned(String skuType) {
        BillingClient client = BillingClient.newBuilder(activity).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        return client.queryPurchases(skuType).getPurchasesList();
    }

    /** Takes the SDK's pay listener; keeps each onQueryMissOrder as "code orders". */
    private static List<String> listen() {
        // Synchronized because the listener may be called from another thread while await() reads
        // the list.
        List<String> missOrders = Collections.synchronizedList(new ArrayList<>());
        // The pay listener is static and replaces whatever the app installed; resetPayment sets it
        // back to null after the test.
        HeSDKPayHelper.setPayListener(new HeSDKPayListener() {
            @Override
            public void onPayResult(int code, int errorCode, String orderId, String message, String paymentExtend) {
            }

            @Override
            public void onQueryMissOrder(int code, String orders) {
                missOrders.add(code + " " + orders);
            }

            @Override
            public void onQueryAllProducts(int code, String productInfos) {
            }
        });
        return missOrders;
    }

    private void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each settle(), so one that already holds returns at
        // once; otherwise it is polled until 10 s pass and fail() ends the test.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail(what);
            }
            settle();
        }
    }
}
