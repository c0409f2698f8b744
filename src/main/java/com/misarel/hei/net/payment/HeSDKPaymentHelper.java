/*
 * Calls a payment backend over HTTP to create, validate, cancel and recover orders and to fetch
 * product configuration and expiry data. getPaymentHost picks the base URL once from the assets
 * config or the server node, optionally adding a version path segment, and caches it.
 * getHeSDKHeader builds the device and app header set once and reuses it on every request, except
 * for the netCreateOrder overload that takes caller headers. Replies use a JSON envelope with
 * "code", "message" and "ret", where code 0 means success, and each method maps this envelope onto
 * its callback.
 */
package com.misarel.hei.net.payment;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.hei.net.callback.HeSDKCreatOrderCallback;
import com.misarel.hei.net.callback.HeSDKNetCallback;

import org.json.JSONObject;

public class HeSDKPaymentHelper {

    private static final String TAG = "[HeSDKPaymentHelper] ";

    /**
     * Base URLs end in "/" so the optional version and paths like "apiv3/payment/pay" append
     * directly; PAYMENT_TEST is the only plain-HTTP host with an explicit port.
     */
    private static final String PAYMENT_OVERSEA = "https://pay.sdk.example/";
    private static final String PAYMENT_CN = "https://webpay.sdk.example/";
    private static final String PAYMENT_TW = "https://pay.sdk.example/";

    private static final String PAYMENT_SG = "https://pay.sdk.example/";

    private static final String PAYMENT_KO = "https://pay.sdk.example/";

    private static final String PAYMENT_TEST = "http://pay-test.sdk.example:8090/";

    /**
     * Cached result of getPaymentHost, including any version segment added when it was first
     * resolved.
     */
    private String payHost = "";

    /**
     * Version path segment added to the host; an empty value means no segment is added.
     */
    private String version = "";
    /**
     * Header set built on the first getHeSDKHeader call and shared by every later request.
     */
    private Parameter parameter = null;

    /**
     * Public and mutable, so code outside the class can read or replace the shared instance
     * directly.
     */
    public static HeSDKPaymentHelper mInstance = null;

    private HeSDKPaymentHelper() {
    }

    public static HeSDKPaymentHelper getInstance() {

        if (mInstance == null) {
            mInstance = new HeSDKPaymentHelper();
        }
        return mInstance;
    }

    /**
     * Must be called before the first getPaymentHost call, because the version is only added while
     * the host is first resolved; later calls return the cached host without it.
     */
    public void setPaymentVersion(String mVersion) {
        this.version = mVersion;

    }

    /**
     * Built only once, so the Context and config values from the first call fix the udid, appId,
     * channel, platform and game version for all later requests.
     */
    private Parameter getHeSDKHeader(Context activity) {
        if (parameter == null) {
            parameter = new Parameter();
            parameter.add("sdk-udid", UDIDUtils.getAndroidId(activity));
            parameter.add("sdk-appid", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "appId"));
            parameter.add("sdk-channelname", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_channel_name"));
            parameter.add("sdk-platform", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_dc_platform"));
            parameter.add("sdk-gameversion", SysUtils.getVersionName(activity));
        }
        return parameter;
    }

    public String getPaymentHost(Context activity){
        if (!TextUtils.isEmpty(payHost)) {
            return payHost;
        }
        // An explicit "gsp_payment_host" entry overrides the server-node mapping, but the version
        // segment below is still added to it.
        payHost = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_payment_host");
        if (TextUtils.isEmpty(payHost)) {
            String platform = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_dc_serverNode");
            if (!TextUtils.isEmpty(platform)) {
                // The match is case-sensitive: "tw" or any unlisted node such as "CN" falls
                // through to PAYMENT_CN, and so does a missing node.
                if (platform.equals("TW")) {
                    payHost = PAYMENT_TW;
                } else if (platform.equals("OVERSEA")) {
                    payHost = PAYMENT_OVERSEA;
                } else if (platform.equals("TEST")) {
                    payHost = PAYMENT_TEST;
                } else if (platform.equals("KO")) {
                    payHost = PAYMENT_KO;
                } else if (platform.equals("SG"))
                    payHost = PAYMENT_SG;
                else
                    payHost = PAYMENT_CN;
            } else {
                payHost = PAYMENT_CN;
            }
        }
        // For example, with node "TW" and version "v2", the cached host becomes PAYMENT_TW
        // followed by "v2/", and every endpoint path is appended after that.
        if (!TextUtils.isEmpty(version)) {
            payHost = payHost + version + "/";
        }
        return payHost;
    }

    /**
     * 取消订单
     */
    public void cancelOrders(final Context activity, Parameter params) {
        String url = getPaymentHost(activity) + "apiv3/payment/cancel";
        HttpRequest.POST(activity, url, getHeSDKHeader(activity), params, new ResponseListener() {
            @Override
            public void onResponse(String data, Exception e) {
                HeLog.d(TAG + " cancelOrderByOps : " + data);

            }
        });
    }

    /**
     * 拉取未完成订单服务
     */
    public void queryMissOrders(final Context activity, Parameter params, final HeSDKNetCallback callback) {
        // Returns pending orders so the caller can recover purchases left unfinished.
        String url = getPaymentHost(activity) + "apiv3/service/order/check";
        HttpRequest.POST(activity, url, getHeSDKHeader(activity), params, new ResponseListener() {
            @Override
            public void onResponse(String data, Exception e) {
                if (e == null && !TextUtils.isEmpty(data)) {
                    //网络请求成功
                    try {
                        JSONObject jobject = new JSONObject(data);
                        int code = jobject.optInt("code");
                        if (code == 0) {
                            // If "ret" is absent, optJSONObject returns null and the next call
                            // throws; the catch below then reports FAILED with the raw reply.
                            JSONObject mReturnObj = jobject.optJSONObject("ret");
                            String mCheckOrderResults = mReturnObj.optString("checkOrderResults");
                            // Only the "checkOrderResults" field is passed on, as a string; the
                            // caller must parse it.
                            callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, mCheckOrderResults);
                        } else {
                            HeLog.e(TAG + "order/check response 请求失败: " + data);
                            String mMessage = jobject.optString("message");
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, mMessage);
                        }
                    } catch (Exception je) {
                        HeLog.e(TAG, "loginUserCenter failed " + data, je);
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, data);
                    }
                } else {
                    HeLog.e(TAG, "order/check response 请求失败: " + data, e);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, data);
                }
            }
        });
    }

    /*向中心请求验证订单*/
    public void netValidateOrder(final Context activity, Parameter parameters, final HeSDKNetCallback callback) {
        // Asks the server to validate a completed purchase; its four outcomes let the caller
        // choose between accepting, retrying or abandoning the order.
        String url = getPaymentHost(activity) + "apiv3/payment/pay";
        HttpRequest.POST(activity, url, getHeSDKHeader(activity), parameters, new ResponseListener() {
            @Override
            public void onResponse(String data, Exception e) {
                if (e == null && !TextUtils.isEmpty(data)) {
                    //网络请求成功
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");
                        if (code == 0) {
                            String ret = jsonObject.optString("ret");
                            callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, ret);
                        } else if (code == 38) {
                            callback.onResult(HeSDKNetCallback.ResultCode.RETRY, message);
                        } else {
                            HeLog.e(TAG + "payment/pay response 请求失败: " + data);
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, message);
                        }
                    } catch (Exception e1) {
                        HeLog.e(TAG, "netValidateOrder  response Exception " + data, e1);
                        callback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, data);
                    }
                } else {
                    HeLog.e(TAG, "payment/pay response 请求失败: " + data, e);
                    callback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, data);
                }
            }
        });
    }

    /** 向中心请求生成订单*/
    public void netCreateOrder(final Context activity, Parameter parameters, final HeSDKCreatOrderCallback callback) {
        // The init endpoint creates a server order and must return an order id before payment can
        // proceed.
        String url = getPaymentHost(activity) + "apiv3/payment/init";
        HttpRequest.POST(activity, url, getHeSDKHeader(activity), parameters, new ResponseListener() {
            @Override
            public void onResponse(String data, Exception e) {
                if (e == null && !TextUtils.isEmpty(data)) {
                    //网络请求成功
                    try {
                        JSONObject jobject = new JSONObject(data);
                        int code = jobject.optInt("code");
                        if (code == 0) {
                            // "ret" is read as a string and parsed again, so it works whether the
                            // server sends a nested object or a JSON-encoded string; if "ret" is
                            // missing, the empty string fails to parse and lands in the catch.
                            String result = jobject.optString("ret");
                            JSONObject jsonObject = new JSONObject(result);
                            String heOrderId = jsonObject.optString("orderId");
                            // A code-0 reply without "orderId" still counts as failure, so
                            // onSuccess is only called with a non-empty id together with the full
                            // "ret" text.
                            if (!TextUtils.isEmpty(heOrderId)) {
                                callback.onSuccess(heOrderId, result);
                            } else {
                                HeLog.e(TAG + "payment/init response 请求失败: " + data);
                                String mMessage = jobject.optString("message");
                                callback.onFailed(mMessage);
                            }
                        } else {
                            String mMessage = jobject.optString("message");
                            callback.onFailed(mMessage);
                        }
                    } catch (Exception je) {
                        HeLog.e(TAG, "loginUserCenter failed " + data, je);
                        // The failure text names this helper and includes the raw reply, so a
                        // parse failure can be told apart from a server message in onFailed.
                        callback.onFailed(TAG + "netCreateOrder 解析异常: " + data);
                    }
                } else {
                    HeLog.e(TAG, "payment/init response 请求失败: " + data, e);
                    callback.onFailed(data);
                }
            }
        });
    }


    /**
     * 生成订单接口，由调用方传入请求头
     *
     * @param activity
     * @param parameters 请求头
     * @param other      请求参数
     * @param callback
     */
    public void netCreateOrder(final Context activity, Parameter parameters, Parameter other, final HeSDKCreatOrderCallback callback) {
        // Uses the caller's headers instead of getHeSDKHeader, so none of the cached device and
        // app headers are sent unless the caller adds them; reply handling matches the other
        // overload.
        String url = getPaymentHost(activity) + "apiv3/payment/init";
        HttpRequest.POST(activity, url, parameters, other, new ResponseListener() {
            @Override
            public void onResponse(String data, Exception e) {
                if (e == null && !TextUtils.isEmpty(data)) {
                    //网络请求成功
                    try {
                        JSONObject jobject = new JSONObject(data);
                        int code = jobject.optInt("code");
                        if (code == 0) {
                            String result = jobject.optString("ret");
                            JSONObject jsonObject = new JSONObject(result);
                            String heOrderId = jsonObject.optString("orderId");
                            if (!TextUtils.isEmpty(heOrderId)) {
                                callback.onSuccess(heOrderId, result);
                            } else {
                                String mMessage = jobject.optString("message");
                                callback.onFailed(mMessage);
                                HeLog.e(TAG + "payment/init response 请求失败: " + data);
                            }
                        } else {
                            String mMessage = jobject.optString("message");
                            callback.onFailed(mMessage);
                        }
                    } catch (Exception je) {
                        HeLog.e(TAG, "loginUserCenter failed " + data, je);
                        callback.onFailed(TAG + "netCreateOrder 解析异常: " + data);
                    }
                } else {
                    HeLog.e(TAG, "payment/init response 请求失败: " + data, e);
                    callback.onFailed(data);
                }
            }
        });
    }


    /**
     * 获取计费点配置
     */
    public void getPaymentConfig(final Context activity, Parameter params, final HeSDKNetCallback callback) {
        // Fetches the product price point list; a reply without products tells the caller to keep
        // its local copy.
        String url = getPaymentHost(activity) + "apiv3/service/config/client";
        HttpRequest.POST(activity, url, getHeSDKHeader(activity), params, new ResponseListener() {
            @Override
            public void onResponse(String data, Exception e) {
                if (e == null && !TextUtils.isEmpty(data)) {
                    //网络请求成功
                    try {
                        JSONObject jobject = new JSONObject(data);
                        int result = jobject.optInt("code");
                        if (result == 0) {
                            JSONObject ret = jobject.optJSONObject("ret");
                            // opt keeps "products" in whatever JSON type the server sent; toString
                            // below turns an array or object into its JSON text for the callback.
                            Object products = ret.opt("products");

                            String version = ret.optString("version");
                            // The version is saved before products are checked, so it is updated
                            // even on a reply that has no products.
                            HeSharedPreferences.put(activity, "he_payconfig_version", version);
                            // A null or empty-text "products" is reported as FAILED with a "no new
                            // version, use local" message rather than as an error, so the caller
                            // keeps its stored configuration.
                            if (products != null && !TextUtils.isEmpty(products.toString())) {
                                callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, products.toString());
                            } else {
                                //无新版本,以本地为准
                                callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "无新版本,以本地为准");
                            }
                        } else {
                            HeLog.e(TAG + "config/client getPaymentConfig response 请求失败: " + data);
                            String mMessage = jobject.optString("message");
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, mMessage);
                        }
                    } catch (Exception je) {
                        HeLog.e(TAG, "getPaymentConfig failed " + data, je);
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, data);
                    }
                } else {
                    HeLog.e(TAG, "config/client getPaymentConfig response 请求失败: " + data, e);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, data);
                }
            }
        });

    }


    /*获取过期时间*/
    public void getInfoEspriseTime(final Context activity, Parameter params, final HeSDKNetCallback callback) {
        // Reads "ret.data" from the getinfo endpoint, which the caller uses as expiry information.
        String url = getPaymentHost(activity) + "apiv3/payment/getinfo";
        HttpRequest.POST(activity, url, getHeSDKHeader(activity), params, new ResponseListener() {
            @Override
            public void onResponse(String data, Exception e) {
                if (e == null && !TextUtils.isEmpty(data)) {
                    //网络请求成功
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");
                        if (code == 0) {
                            // A code-0 reply without "ret" throws on the next line and is reported
                            // as GAME_SERVER_FAILURE by the catch below, not as FAILED.
                            JSONObject ret = jsonObject.optJSONObject("ret");
                            callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, ret.optString("data"));
                        } else {
                            HeLog.e(TAG + "payment/getinfo response 请求失败: " + data);
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, message);
                        }
                    } catch (Exception e1) {
                        HeLog.e(TAG, "getInfoEspriseTime  response Exception " + data, e1);
                        callback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, data);
                    }
                } else {
                    HeLog.e(TAG, "payment/getinfo response 请求失败: " + data, e);
                    callback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, data);
                }
            }
        });
    }
}
