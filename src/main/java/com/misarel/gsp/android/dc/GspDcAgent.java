/*
 * Builds analytics events and posts them as JSON to the builder's data-collection host, through
 * one lazily created instance. init stores an extra string that every event carries, and marks
 * data collection as initialised on the builder. setConsent gates all sending. Each dc method
 * names an event type and passes its own fields to send. send adds the shared builder, device and
 * time fields, then posts the event asynchronously. An event made without consent, before the
 * builder has an application, or without a host is dropped with only a debug log.
 */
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
    /**
     * Created on the first getInstance call and reused after that, so consent and initExtra are
     * shared by every caller.
     */
    private static GspDcAgent instance;
    /**
     * Starts false and lives only in memory, so nothing is sent until setConsent(true) is called
     * in the current process.
     */
    private boolean consent = false;
    private String initExtra = "";

    public static GspDcAgent getInstance() {
        if (instance == null) {
            instance = new GspDcAgent();
        }
        return instance;
    }

    public void init(Context context, String extra) {
        // A null extra is stored as "", so init_extra is always a string in the event JSON.
        initExtra = extra == null ? "" : extra;
        HeSDKBuilder.getInstance().setInitDcSuccess(true);
    }

    public void setConsent(boolean consent) {
        this.consent = consent;
    }

    public void dcLogin(String channel, String step, String result, String msg, String channelUid,
                        boolean isBind, int logIndex) {
        // A bind goes out with ac_type "bind" instead of "login", and is_bind is still added, so
        // both event types carry it.
        send(isBind ? "bind" : "login", "login_channel", channel, "step", step, "result", result, "msg", msg,
                "channel_uid", channelUid, "is_bind", isBind, "log_index", logIndex);
    }

    public void dcLogout(String channel, String step, String msg, String result) {
        send("logout", "login_channel", channel, "step", step, "msg", msg, "result", result);
    }

    public void dcLvlUp(String level, String userId) {
        send("level_up", "level", level, "user_id", userId);
    }

    /** A game-defined event: its type and free-form extra. */
    public void dcEvent(String acType, String extra) {
        send(acType, "extra", extra);
    }

    /** Sends the common fields plus the event's own, given as key, value, key, value... */
    private void send(String acType, Object... fields) {
        HeSDKBuilder builder = HeSDKBuilder.getInstance();
        Application app = builder.getApplication();
        // Sending needs consent, an application for the device id and version name, and a
        // non-empty host. A missing one drops the event; it is not queued for later.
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
            // Seconds, not milliseconds: for example, 12345 ms becomes 12.
            event.put("ts", System.currentTimeMillis() / 1000);
            // Fields come in key, value pairs, and i + 1 < length skips a trailing key that has no
            // value. A key that is already set is overwritten, so dcLvlUp's level and user_id
            // replace the common ones.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                // Each even position must be a String key for this cast to work.
                event.put((String) fields[i], fields[i + 1]);
            }
            // The callback only logs a delivery failure; the event is not retried.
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
