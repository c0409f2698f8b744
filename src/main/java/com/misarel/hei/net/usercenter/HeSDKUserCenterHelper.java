package com.misarel.hei.net.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;

import org.json.JSONObject;

/**
 * Singleton client of the user center: channel and phone login, SMS codes, real-name check and
 * the players' online/offline reports. Answers are {"code":0,"message":...,"ret":{...}}; code 0
 * is success. Callbacks arrive on OkHttp's thread.
 */
public class HeSDKUserCenterHelper {

    private static final String TAG = "[HeSDKUserCenterHelper] ";

    private static final String USER_CN = "https://user.sdk.example/";
    private static final String USER_OVERSEA = "https://user-global.sdk.example/";
    private static final String USER_TEST = "http://user-test.sdk.example:8090/";

    private static HeSDKUserCenterHelper mInstance;

    private String userHost = "";

    private HeSDKUserCenterHelper() {
    }

    public static HeSDKUserCenterHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HeSDKUserCenterHelper();
        }
        return mInstance;
    }

    private String getUserCenterHost(Context activity) {
        if (!TextUtils.isEmpty(userHost)) {
            return userHost;
        }
        // An asset "gsp_usercenter_host" overrides the serverNode mapping below.
        userHost = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_usercenter_host");
        if (TextUtils.isEmpty(userHost)) {
            String platform = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_dc_serverNode");
            if ("TEST".equals(platform)) {
                userHost = USER_TEST;
            } else if ("TW".equals(platform) || "OVERSEA".equals(platform) || "SG".equals(platform) || "KO".equals(platform)) {
                userHost = USER_OVERSEA;
            } else {
                userHost = USER_CN;
            }
        }
        return userHost;
    }

    /**
     * 渠道登录换取用户信息, success data is the user JSON (channelUid, heiToken, unionid, expireTime ...)
     */
    public void loginUserCenter(Context activity, Parameter params, HeSDKNetCallback callback) {
        post(activity, "apiv3/user/login", params, null, callback);
    }

    /**
     * 实名认证, success data is the age as a decimal string
     */
    public void getRealName(Context activity, Parameter params, HeSDKNetCallback callback) {
        post(activity, "apiv3/user/realname", params, "age", callback);
    }

    /**
     * 发送短信验证码 (appId, phone)
     */
    public void sendSmsCode(Context activity, Parameter params, HeSDKNetCallback callback) {
        post(activity, "apiv3/user/sms", params, null, callback);
    }

    /**
     * 手机号登录 (appId, phone, code), success data is the user JSON
     */
    public void loginByMobile(Context activity, Parameter params, HeSDKNetCallback callback) {
        post(activity, "apiv3/user/mobile", params, null, callback);
    }

    /**
     * 玩家上下线上报, the answer is only logged
     */
    public void updateGameDate(Context activity, Parameter params) {
        HttpRequest.POST(activity, getUserCenterHost(activity) + "apiv3/user/action", null, params, new ResponseListener() {
            @Override
            public void onResponse(String data, Exception e) {
                HeLog.d(TAG + "updateGameDate : " + data);
            }
        });
    }

    /**
     * On code 0 the callback gets the "ret" object as text, or its field when one is named.
     */
    private void post(Context activity, final String path, Parameter params, final String field, final HeSDKNetCallback callback) {
        HttpRequest.POST(activity, getUserCenterHost(activity) + path, null, params, new ResponseListener() {
            @Override
            public void onResponse(String data, Exception e) {
                JSONObject jsonObject = null;
                if (e == null && !TextUtils.isEmpty(data)) {
                    try {
                        jsonObject = new JSONObject(data);
                    } catch (Exception je) {
                        HeLog.e(TAG, path + " failed " + data, je);
                    }
                }
                if (jsonObject == null) {
                    HeLog.e(TAG, path + " response 请求失败: " + data, e);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, data);
                } else if (jsonObject.optInt("code", -1) == 0) {
                    JSONObject ret = jsonObject.optJSONObject("ret");
                    if (ret == null) {
                        ret = new JSONObject();
                    }
                    callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, field == null ? ret.toString() : ret.optString(field));
                } else {
                    HeLog.e(TAG + path + " response 请求失败: " + data);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, jsonObject.optString("message"));
                }
            }
        });
    }
}
