/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), a billing
 * service: it connects at once; the store listing comes from catalog.json beside this class (a
 * classpath resource); a launched purchase answers USER_CANCELED (unpaid) unless a test's own call
 * to setPaysForTest(true) has made purchases pay; owned purchases, consumption, acknowledgement and
 * history are kept in memory for the process. Listeners are called on the main looper, as Play
 * calls them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final List<Purchase> history = new ArrayList<>();
    private static Map<String, SkuDetails> catalog;
    private static boolean paysForTest = false;
    private static int orders = 0;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test-only: whether a launched purchase is paid. Nothing but a test's own call sets it. */
    public static void setPaysForTest(boolean pays) {
        paysForTest = pays;
    }

    /** Test-only: an owned, unconsumed purchase of a catalog sku, as if bought earlier. */
    public static Purchase addOwnedPurchaseForTest(Context context, String sku, String accountId, String profileId) throws Exception {
        return buy(context, sku, accountId, profileId);
    }

    /** Test-only: back to unpaid purchases and an empty store memory. */
    public static void resetForTest() {
        synchronized (owned) {
            paysForTest = false;
            owned.clear();
            history.clear();
        }
    }

    /**
     * Ready is set at once and setup always answers OK, unlike Play Billing, which binds to the
     * Play Store service first and can report it unavailable.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Every feature is reported supported here, whatever the argument; Play Billing answers by
     * what the installed Play Store supports.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
        }
        String sku = params.skuDetails.getSku();
        final BillingResult result;
        final List<Purchase> purchases = new ArrayList<>();
        if (!ownedOf(sku).isEmpty()) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
        } else if (!paysForTest) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled");
        } else {
            try {
                purchases.add(buy(context, sku, params.accountId, params.profileId));
                result = new BillingResult(BillingResponseCode.OK, "");
            } catch (Exception e) {
                return new BillingResult(BillingResponseCode.ERROR, String.valueOf(e.getMessage()));
            }
        }
        main.post(() -> listener.onPurchasesUpdated(result, purchases.isEmpty() ? null : purchases));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected"), null);
        }
        List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned.values()) {
                if (skuType.equals(catalog().get(purchase.getSku()).getType())) {
                    list.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    /**
     * This method, consumeAsync, acknowledgePurchase and queryPurchaseHistoryAsync never check the
     * connection, unlike Play Billing, which answers SERVICE_DISCONNECTED when the client is not
     * ready.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = catalog().get(sku);
            if (details != null && details.getType().equals(params.type)) {
                list.add(details);
            }
        }
        main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final boolean consumed;
        synchronized (owned) {
            consumed = owned.remove(params.purchaseToken) != null;
        }
        main.post(() -> consumeListener.onConsumeResponse(result(consumed), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        boolean found;
        synchronized (owned) {
            Purchase purchase = owned.get(params.purchaseToken);
            found = purchase != null;
            try {
                if (found) {
                    JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
                    owned.put(params.purchaseToken, new Purchase(json.toString(), sign(json.toString())));
                }
            } catch (Exception e) {
                found = false;
            }
        }
        final BillingResult result = result(found);
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(result));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener historyListener) {
        final List<PurchaseHistoryRecord> list = new ArrayList<>();
        synchronized (owned) {
            try {
                // Every purchase ever bought is listed, consumed ones too and oldest first,
                // whereas Play Billing gives only the most recent purchase per sku.
                for (Purchase purchase : history) {
                    if (skuType.equals(catalog().get(purchase.getSku()).getType())) {
                        list.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        main.post(() -> historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    private static BillingResult result(boolean owned) {
        return owned ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
    }

    private static List<Purchase> ownedOf(String sku) {
        List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned.values()) {
                if (purchase.getSku().equals(sku)) {
                    list.add(purchase);
                }
            }
        }
        return list;
    }

    /** A paid purchase of a catalog sku, signed, now owned and in the history. */
    private static Purchase buy(Context context, String sku, String accountId, String profileId) throws Exception {
        SkuDetails details = catalog().get(sku);
        if (details == null) {
            throw new IllegalArgumentException("not in the catalog: " + sku);
        }
        synchronized (owned) {
            JSONObject json = new JSONObject()
                    .put("orderId", String.format("GPA.3300-0000-0000-%05d", ++orders))
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", accountId == null ? "" : accountId)
                    .put("obfuscatedProfileId", profileId == null ? "" : profileId)
                    .put("autoRenewing", details.getType().equals(SkuType.SUBS))
                    .put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString(), sign(json.toString()));
            owned.put(purchase.getPurchaseToken(), purchase);
            history.add(purchase);
            return purchase;
        }
    }

    /**
     * The signature is a Base64 SHA-256 digest of the JSON, not Play's RSA signature, so checking
     * it with the app's public key fails.
     */
    private static String sign(String json) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8)));
    }

    private static synchronized Map<String, SkuDetails> catalog() {
        if (catalog == null) {
            catalog = new LinkedHashMap<>();
            try (InputStream in = BillingClient.class.getResourceAsStream("catalog.json")) {
                JSONArray items = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (int i = 0; i < items.length(); i++) {
                    SkuDetails details = new SkuDetails(items.getJSONObject(i).toString());
                    catalog.put(details.getSku(), details);
                }
            } catch (Exception e) {
                throw new IllegalStateException("billing catalog", e);
            }
        }
        return catalog;
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No listener is required here, unlike Play Billing, whose build() throws
         * IllegalArgumentException without one.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Only six of Play Billing's response codes are defined, with the same values.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }
}
