/*
 * Sends real-name certification data to a remote service: each request body is a JSON object
 * encrypted with AESCbcUtil using the shared iv and a caller-supplied key, then posted to a
 * per-game URL. getCertHost resolves and caches the base URL and also reloads iv from shared
 * preferences, so it must run before any encryption. searchInfo and updateInfo parse the reply's
 * numeric "code" and report SUCCESS or FAILED through HeSDKNetCallback, with searchInfo decrypting
 * the returned user data using the same iv and key. addInfo posts its data and ignores the reply.
 */
package com.misarel.hei.net.certification;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.utils.AESCbcUtil;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class HeSDKUserCertHelper {
    private static final String TAG = "[HeSDKUserCertHelper] ";

    /**
     * Each host constant ends in "/", so callers append relative paths such as
     * "user-certification/search/" straight after it.
     */
    private static final String CERT_TW = "https://user-certification.sdk.example/";
    private static final String CERT_OVERSEA = "https://user-certification.sdk.example/";

    private static final String CERT_SG = "https://user-certification.sdk.example/";

    private static final String CERT_KO = "https://user-certification.sdk.example/";
    private static final String CERT_CN = "https://user-certification.sdk.example/";
    private static HeSDKUserCertHelper mInstance = null;

    /**
     * Static and overwritten from the "he_cert_key" preference on every getCertHost call, so each
     * request encrypts with whatever value is stored at that moment, not the value from the first
     * call.
     */
    private static String iv = "";
    /**
     * Cached base URL; once it is non-empty, getCertHost returns it without rereading the assets
     * config.
     */
    private String certHost = "";


    private HeSDKUserCertHelper() {
    }

    /**
     * Created lazily on the first call; later calls return the same object, so the certHost cache
     * lasts for the life of the process.
     */
    public static HeSDKUserCertHelper getInstance() {

        if (mInstance == null) {
            mInstance = new HeSDKUserCertHelper();
        }
        return mInstance;
    }


    public String getCertHost(Context activity) {
        // This runs before the cache check, so iv is refreshed even when certHost is already
        // known.
        iv = HeSharedPreferences.getString(activity, "he_cert_key");
        if (!TextUtils.isEmpty(certHost)) {
            return certHost;
        }
        // An explicit "gsp_cert_host" entry in the assets config takes priority over the
        // server-node lookup below.
        certHost = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_cert_host");
        if (TextUtils.isEmpty(certHost)) {
            String platform = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_dc_serverNode");
            // Each branch of this lookup assigns CERT_CN, so the value of "gsp_dc_serverNode" does
            // not change the result.
            if (!TextUtils.isEmpty(platform)) {

                if (platform.equals("CN"))

                    certHost = CERT_CN;

                else
                    certHost = CERT_CN;
            } else {
                certHost = CERT_CN;
            }
        }
        return certHost;
    }

    /**
     * 查询实名信息
     */
    public void searchInfo(final Context activity, JSONObject jsonObject, final String key, final HeSDKNetCallback callback) {
        String gameId = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "appId");
        // Calling getCertHost here also loads iv, which must happen before the encrypt call below
        // reads it.
        String url = getCertHost(activity) + "user-certification/search/" + gameId;
        // The same iv and key pair is used to decrypt "user_info" in the response, so both
        // must be unchanged between request and reply.
        HttpRequest.StringPOST(activity, url, AESCbcUtil.encrypt(jsonObject.toString(), iv, key), new ResponseListener() {
            @Override
            public void onResponse(String data, Exception e) {
                if (e == null && !TextUtils.isEmpty(data)) {
                    try {

                        JSONObject object = new JSONObject(data);
                        // optInt returns 0 when "code" is missing or not numeric, so such a reply
                        // goes to the last branch and reports "message", which may be empty.
                        int code = object.optInt("code");
                        if (code == 200) {
                            // Only a 200 reply carries data; the decrypted "user_info" text is
                            // passed to the caller unchanged.
                            String decrypt = AESCbcUtil.decrypt(object.optString("user_info"), iv, key);
                            callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, decrypt);
                        } else if (code == 201) {
                            // A 201 reply means no certification record exists for the submitted
                            // data, and it is reported as FAILED with a fixed message.
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "实名信息没查到");
                        } else {
                            String mMessage = object.optString("message");
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, mMessage);
                        }
                    } catch (JSONException je) {
                        HeLog.e(TAG, "user-certification search failed", je);
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, je.getMessage());
                    }
                } else {
                    // This branch covers both a transport exception and an empty body; data is
                    // forwarded as the message, so the caller may receive null or an empty string.
                    HeLog.d(TAG + "response 请求失败: " + data);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, data);
                }
            }
        });
    }

    /**
     * 添加实名信息
     */
    public void addInfo(final Context activity, JSONObject jsonObject, String key) {
        String gameId = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "appId");
        String url = getCertHost(activity) + "user-certification/add/" + gameId;
        HttpRequest.StringPOST(activity, url, AESCbcUtil.encrypt(jsonObject.toString(), iv, key), new ResponseListener() {
            @Override
            public void onResponse(String data, Exception e) {

            }
        });
    }

    /**
     * 更新实名信息
     */
    public void updateInfo(final Context activity, JSONObject jsonObject, String key, final HeSDKNetCallback callback) {
        String gameId = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "appId");
        String url = getCertHost(activity) + "user-certification/update/" + gameId;

        HttpRequest.StringPOST(activity, url, AESCbcUtil.encrypt(jsonObject.toString(), iv, key), new ResponseListener() {
            @Override
            public void onResponse(String data, Exception e) {
                if (e == null && !TextUtils.isEmpty(data)) {
                    try {

                        JSONObject object = new JSONObject(data);
                        int code = object.optInt("code");
                        String mMessage = object.optString("message");
                        // On success the caller gets the server's "message", not updated user
                        // data, so the result string carries no payload.
                        if (code == 200) {

                            callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, mMessage);
                        } else {
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, mMessage);
                        }
                    } catch (JSONException je) {
                        HeLog.e(TAG, "user-certification search failed", je);
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, je.getMessage());
                    }
                } else {
                    HeLog.d(TAG + "response 请求失败: " + data);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, data);
                }
            }
        });
    }

}
