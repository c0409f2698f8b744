package com.misarel.gsp.android.dc;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UDIDUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics: each event goes as one JSON object to the builder's dcHost, and only while the
 * player's consent is given.
 */
public class GspDcAgent {
    private static GspDcAgent instance;
    private boolean consent = false;
    private String initExtra = "";

    public static GspDcAgent getInstance() {
        if (instance == null) {
            instance = new GspDcAgent();
        }
        return instance;
    }

    public void init(Context context, String extra) {
        initExtra = extra == null ? "" : extra;
        HeSDKBuilder.getInstance().setInitDcSuccess(true);
    }

    public void setConsent(boolean consent) {
        this.consent = consent;
    }

    public void dcLogin(String channel, String step, String result, String msg, String channelUid,
                        boolean isBind, int logIndex) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("login_channel", channel);
            fields.put("step", step);
            fields.put("result", result);
            fields.put("msg", msg);
            fields.put("channel_uid", channelUid);
            fields.put("is_bind", isBind);
            fields.put("log_index", logIndex);
        } catch (JSONException e) {
            HeLog.e("GspDcAgent", "dcLogin", e);
        }
        send(isBind ? "bind" : "login", fields);
    }

    public void dcLogout(String channel, String step, String msg, String result) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("login_channel", channel);
            fields.put("step", step);
            fields.put("msg", msg);
            fields.put("result", result);
        } catch (JSONException e) {
            HeLog.e("GspDcAgent", "dcLogout", e);
        }
        send("logout", fields);
    }

    public void dcLvlUp(String level, String userId) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("level", level);
            fields.put("user_id", userId);
        } catch (JSONException e) {
            HeLog.e("GspDcAgent", "dcLvlUp", e);
        }
        send("level_up", fields);
    }

    /** A game-defined event: its type and free-form extra. */
    public void dcEvent(String acType, String extra) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("extra", extra);
        } catch (JSONException e) {
            HeLog.e("GspDcAgent", "dcEvent", e);
        }
        send(acType, fields);
    }

    private void send(String acType, JSONObject fields) {
        HeSDKBuilder builder = HeSDKBuilder.getInstance();
        Application app = builder.getApplication();
        if (!consent || app == null || TextUtils.isEmpty(builder.getDcHost())) {
            HeLog.d("GspDcAgent event not sent: " + acType);
            return;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("ac_type", acType);
            event.put("app_id", builder.getDcAppId());
            event.put("platform", builder.getDcPlatform());
            event.put("subplatform", builder.getSubPlatform());
            event.put("channel", builder.getChannelName());
            event.put("udid", UDIDUtils.getAndroidId(app));
            event.put("user_id", builder.getUserId());
            event.put("user_name", builder.getUserName());
            event.put("level", builder.getLevel());
            event.put("zone_id", builder.getZoneId());
            event.put("server_id", builder.getServerId());
            event.put("version", SysUtils.getVersionName(app));
            event.put("os_version", SysUtils.getOsVersion());
            event.put("init_extra", initExtra);
            event.put("ts", System.currentTimeMillis() / 1000);
            for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                event.put(key, fields.get(key));
            }
            HttpRequest.StringPOST(app, builder.getDcHost(), event.toString(), new ResponseListener() {
                @Override
                public void onResponse(String data, Exception e) {
                    if (e != null) {
                        HeLog.e("GspDcAgent", "event not delivered", e);
                    }
                }
            });
        } catch (JSONException e) {
            HeLog.e("GspDcAgent", "event", e);
        }
    }
}
