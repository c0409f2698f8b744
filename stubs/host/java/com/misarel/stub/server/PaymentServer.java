/*
 * Part of the SDK's server stand-in: the payment server (HeSDKPaymentHelper's server).
 * Form POSTs; answers {"code":0,"message":...,"ret":{...}}, code 0 is success. Products come from
 * payment-products.json beside this class; orders are kept in memory.
 *   service/config/client  the product config; without products when the client already has its version
 *   payment/init           creates an order for a known goodsId -> ret.orderId
 *   payment/pay            verifies a Play purchase (purchaseDatas) for the order orderIds: the
 *                          purchase's profile id must be that order and its product the order's sku;
 *                          code 38 (retry) while Play's verification is busy
 *   payment/cancel         cancels an order not yet paid
 *   payment/getinfo        a paid subscription's expiry (ret.data, millis): purchase time + its period
 *   service/order/check    the state of the orders named in orderIds (comma-separated)
 */
package com.misarel.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers the payment paths from in-memory orders, one request at a time under the class lock, and
 * always with HTTP 200, even for errors. Each init stores an order under "HE" + current millis + a
 * four-digit counter. Pay marks it paid only if every purchase names that order and sku with
 * purchaseState 0. Before any check, the public busyVerifications counter makes that many pay
 * calls fail with code 38. reset clears the orders and that counter but keeps orderCount and the
 * loaded config.
 */
public class PaymentServer {
    private static final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private static JSONObject config;
    private static int orderCount = 0;
    /** Test-only: how many of the coming verifications find Play's verification busy. */
    public static int busyVerifications = 0;

    static void register(HttpServer server) {
        server.createContext("/apiv3/payment/", PaymentServer::handle);
        server.createContext("/apiv3/service/", PaymentServer::handle);
    }

    /** A copy of the order, or null for an unknown id. */
    public static synchronized JSONObject order(String orderId) throws Exception {
        JSONObject order = orders.get(orderId);
        return order == null ? null : new JSONObject(order.toString());
    }

    public static synchronized void reset() {
        orders.clear();
        busyVerifications = 0;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = SdkServer.form(exchange);
        String answer;
        try {
            synchronized (PaymentServer.class) {
                answer = answer(exchange.getRequestURI().getPath(), form).toString();
            }
        } catch (Exception e) {
            answer = "{\"code\":400,\"message\":\"bad request\"}";
        }
        SdkServer.send(exchange, 200, answer);
    }

    private static JSONObject answer(String path, Map<String, String> form) throws Exception {
        JSONObject order = orders.get(form.getOrDefault("orderId", ""));
        switch (path) {
            case "/apiv3/service/config/client":
                JSONObject ret = new JSONObject().put("version", config().getString("version"));
                if (!config().getString("version").equals(form.get("version"))) {
                    ret.put("products", config().getJSONArray("products"));
                }
                return success(ret);
            case "/apiv3/payment/init":
                JSONObject product = product(form.get("goodsId"));
                if (product == null) {
                    return failure(1, "unknown goodsId");
                }
                String orderId = String.format("HE%d%04d", System.currentTimeMillis(), ++orderCount);
                orders.put(orderId, new JSONObject().put("orderId", orderId).put("goodsId", product.getString("goodsId"))
                        .put("sku", product.getString("sku")).put("price", product.getString("price"))
                        .put("userId", form.getOrDefault("userId", ""))
                        .put("developerPayload", form.getOrDefault("developerPayload", "")).put("status", "created"));
                return success(new JSONObject().put("orderId", orderId).put("goodsId", product.getString("goodsId")));
            case "/apiv3/payment/pay":
                return verify(form);
            case "/apiv3/payment/cancel":
                if (order == null || !order.getString("status").equals("created")) {
                    return failure(2, "no order to cancel");
                }
                order.put("status", "cancelled");
                return success(new JSONObject().put("orderId", order.getString("orderId")));
            case "/apiv3/payment/getinfo":
                if (order == null || !order.has("purchaseTime") || !product(order.getString("goodsId")).has("periodDays")) {
                    return failure(2, "no paid subscription");
                }
                long expiry = order.getLong("purchaseTime") + product(order.getString("goodsId")).getLong("periodDays") * 86400000L;
                return success(new JSONObject().put("data", String.valueOf(expiry)));
            case "/apiv3/service/order/check":
                JSONArray results = new JSONArray();
                for (String id : form.getOrDefault("orderIds", "").split(",")) {
                    if (orders.containsKey(id)) {
                        results.put(order(id));
                    }
                }
                return success(new JSONObject().put("checkOrderResults", results));
            default:
                return failure(404, "unknown path");
        }
    }

    private static JSONObject verify(Map<String, String> form) throws Exception {
        if (busyVerifications > 0) {
            busyVerifications--;
            return failure(38, "Play verification busy, retry");
        }
        JSONObject order = orders.get(form.getOrDefault("orderIds", ""));
        JSONArray datas = new JSONArray(form.getOrDefault("purchaseDatas", "[]"));
        if (order == null || datas.length() == 0) {
            return failure(2, "no such order or no purchase");
        }
        for (int i = 0; i < datas.length(); i++) {
            JSONObject purchase = new JSONObject(datas.getString(i));
            if (!order.getString("orderId").equals(purchase.optString("obfuscatedProfileId"))
                    || !order.getString("sku").equals(purchase.optString("productId"))
                    || purchase.optInt("purchaseState") != 0) {
                return failure(3, "the purchase is not this order's");
            }
            order.put("status", "paid").put("channelOrderId", purchase.getString("orderId"))
                    .put("purchaseTime", purchase.getLong("purchaseTime"));
        }
        return success(new JSONObject().put("orderId", order.getString("orderId")).put("status", "paid")
                .put("developerPayload", order.getString("developerPayload")));
    }

    private static JSONObject product(String goodsId) throws Exception {
        JSONArray products = config().getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("goodsId").equals(goodsId)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject config() throws Exception {
        if (config == null) {
            try (InputStream in = PaymentServer.class.getResourceAsStream("payment-products.json")) {
                config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return config;
    }

    private static JSONObject success(JSONObject ret) throws Exception {
        return new JSONObject().put("code", 0).put("message", "ok").put("ret", ret);
    }

    private static JSONObject failure(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }
}
