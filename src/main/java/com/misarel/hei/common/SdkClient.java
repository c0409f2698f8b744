/*
 * Bridges game calls to the SDK helpers. Most calls take JSON strings and return nothing; results
 * come back later through the game's SdkCallback. The constructor registers the object as the
 * account and pay listener, and the on* overrides at the end turn helper results, including
 * UserInfo objects, into strings for the callback. Share and permission requests report their
 * results straight to the callback.
 */
package com.misarel.hei.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.callback.HeSDKPayListener;
import com.misarel.hei.android.helper.HeSDKAccountHelper;
import com.misarel.hei.android.helper.HeSDKCoreHelper;
import com.misarel.hei.android.helper.HeSDKPayHelper;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.community.HeSDKCommunityHelper;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The game's door to the SDK: account, payment, community, share, permissions and analytics.
 * It listens to the account and payment helpers and hands each result on to the game's
 * SdkCallback.
 */
public class SdkClient implements HeSDKAccountListener, HeSDKPayListener {
    private static final String TAG = "[SdkClient] ";
    /**
     * Marks this class's permission request so that onRequestPermissionsResult can ignore other
     * requests. The activity must forward its own onRequestPermissionsResult here for the callback
     * to fire.
     */
    private static final int REQUEST_PERMISSIONS = 3001;

    private final Activity activity;
    private final SdkCallback callback;

    public SdkClient(Activity activity, SdkCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Once these three registrations are made, helper results arrive in the overrides below
        // and are passed on to callback.
        HeSDKAccountHelper.getInstance().setAccountListener(this);
        HeSDKPayHelper.setPayListener(this);
        HeSDKCoreHelper.getInstance().setSdkClient(this);
    }

    public static void initDc(String extra) {
        // Uses the Application held by HeSDKBuilder, so that must be set before this is called.
        GspDcAgent.getInstance().init(HeSDKBuilder.getInstance().getApplication(), extra);
    }

    public static void setConsent(boolean consent) {
        GspDcAgent.getInstance().setConsent(consent);
    }

    public void login(String channelName) {
        // The channel is recorded on HeSDKBuilder before the login starts. The result comes back
        // through onLogin.
        HeSDKBuilder.getInstance().setLoginChannelName(channelName);
        HeSDKAccountHelper.getInstance().login(activity, false, channelName);
    }

    public void logout() {
        HeSDKAccountHelper.getInstance().logout(activity);
    }

    /** Role data as JSON (userID, userName, level, gameZoneId, gameZoneName, roleCTime, type). */
    public void submitRoleData(String roleJson) {
        UserInfo role = UserInfo.getEntry(roleJson);
        HeSDKBuilder builder = HeSDKBuilder.getInstance();
        // The user id and name are always overwritten, even with empty values. Level, zone id and
        // server name are only set when they are non-empty; for example, a role with an empty
        // gameZoneName keeps the previously stored server name.
        builder.setUserId(role.getUserID());
        builder.setUserName(role.getUserName());
        if (!TextUtils.isEmpty(role.getLevel())) {
            builder.setLevel(role.getLevel());
        }
        if (!TextUtils.isEmpty(role.getGameZoneId())) {
            builder.setZoneId(role.getGameZoneId());
        }
        if (!TextUtils.isEmpty(role.getGameZoneName())) {
            builder.setServerName(role.getGameZoneName());
        }
        HeSDKAccountHelper.getInstance().submitUser(activity, role);
    }

    /** A purchase as JSON (goodsId, price, name, desc, channelName, developerPayload). */
    public void callPay(String payJson) {
        // A new helper is created for each call. The outcome arrives through onPayResult.
        new HeSDKPayHelper().pay(activity, payJson);
    }

    public void requestAllProductInfo() {
        // Uses the channel name stored on HeSDKBuilder; the list arrives through
        // onQueryAllProducts.
        new HeSDKPayHelper().requestAllProductInfo(activity, HeSDKBuilder.getInstance().getChannelName());
    }

    /**
     * Opens the community screen. JSON: gold, silver, roleavatar, roleid, rolesid, vip, ext, uver
     * and the tabs useCommunity (fans), useCustomerService (faq), useRaiders (stage).
     */
    public void showCommunity(String json) {
        try {
            JSONObject o = new JSONObject(json);
            HeSDKBuilder builder = HeSDKBuilder.getInstance();
            // Missing string keys become "" and missing tab flags become false, so a tab is off
            // unless it is set to true. The timestamp is in seconds, and the level, user name,
            // user id and union id come from stored SDK state rather than from the JSON.
            HeSDKCommunityHelper.goHeCommunity(activity, o.optString("gold"), o.optString("silver"),
                    o.optString("roleavatar"), o.optString("roleid"), o.optString("rolesid"),
                    o.optString("vip"), o.optString("ext"), o.optString("uver"), builder.getLevel(),
                    String.valueOf(System.currentTimeMillis() / 1000), builder.getUserName(), "0",
                    builder.getUserId(), HeSDKAccountHelper.getInstance().getUser().getUnionid(),
                    o.optBoolean("useCommunity"), o.optBoolean("useCustomerService"), o.optBoolean("useRaiders"));
        } catch (Exception e) {
            // Any exception, such as malformed JSON, is only logged; nothing opens and the game is
            // not told.
            HeLog.e(TAG, "showCommunity", e);
        }
    }

    /**
     * Shares title, content and image (JSON shareTitle, shareContent, imgPath) to the app named
     * by shareType where it is installed, else through the system chooser.
     */
    public void share(String json) {
        try {
            JSONObject o = new JSONObject(json);
            Intent send = new Intent(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_SUBJECT, o.optString("shareTitle"));
            send.putExtra(Intent.EXTRA_TEXT, o.optString("shareContent"));
            send.setType("text/plain");
            String imgPath = o.optString("imgPath");
            // An image is attached only when the path names an existing file. insertImage copies
            // it into MediaStore and returns a content URI string, or null; on null the share
            // stays text-only.
            if (!TextUtils.isEmpty(imgPath) && new File(imgPath).exists()) {
                String image = MediaStore.Images.Media.insertImage(activity.getContentResolver(), imgPath,
                        o.optString("shareTitle"), o.optString("shareContent"));
                if (image != null) {
                    send.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
                    send.setType("image/*");
                }
            }
            String pkg = sharePackage(o.optString("shareType"));
            // For example, a shareType of "Facebook" maps to com.facebook.katana. If that app is
            // installed the intent goes to it directly; otherwise, and for unknown types, a
            // chooser titled with shareTitle is shown.
            if (pkg != null && isInstalled(pkg)) {
                send.setPackage(pkg);
            } else {
                send = Intent.createChooser(send, o.optString("shareTitle"));
            }
            activity.startActivity(send);
            // Reports 1 as soon as the activity starts, not when the user finishes sharing. The
            // message is the mapped package even when the chooser was used, and "" for unknown
            // types.
            callback.onShareResult(1, pkg == null ? "" : pkg);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app can handle the intent.
            callback.onShareResult(0, "no app can share");
        } catch (Exception e) {
            HeLog.e(TAG, "share", e);
            // String.valueOf turns a null exception message into "null".
            callback.onShareResult(0, String.valueOf(e.getMessage()));
        }
    }

    private static String sharePackage(String shareType) {
        // Locale.ROOT keeps lower-casing from depending on the device language, so "LINE" becomes
        // "line" everywhere. An empty shareType falls to default and returns null.
        switch (shareType.toLowerCase(Locale.ROOT)) {
            case "twitter":
                return "com.twitter.android";
            case "facebook":
                return "com.facebook.katana";
            case "line":
                return "jp.naver.line.android";
            default:
                return null;
        }
    }

    private boolean isInstalled(String pkg) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // is how absence is detected.
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean hasPermissions(String... permissions) {
        // With no arguments the loop never runs and the method returns true. It returns false at
        // the first permission that is not granted.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(String... permissions) {
        // The answer arrives asynchronously in onRequestPermissionsResult, matched by
        // REQUEST_PERMISSIONS.
        activity.requestPermissions(permissions, REQUEST_PERMISSIONS);
    }

    /** The answer to requestPermissions: 1 when all were granted, else 0, and those granted. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        List<String> granted = new ArrayList<>();
        // Bounded by both arrays, so any mismatch in their lengths cannot go out of range.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            }
        }
        // For example, two permissions requested with only CAMERA granted gives 0 and
        // "android.permission.CAMERA". Empty arrays, as Android returns when the request is
        // interrupted, give 0 and "".
        boolean all = permissions.length > 0 && granted.size() == permissions.length;
        callback.onRequestPermissionResult(all ? 1 : 0, TextUtils.join(",", granted));
    }

    public void dc(String acType, String extra) {
        GspDcAgent.getInstance().dcEvent(acType, extra);
    }

    @Override
    public void onLogin(int code, UserInfo user, String message) {
        // A null user is passed to the game as "" rather than as JSON.
        callback.onLogin(code, message, user == null ? "" : user.toJson());
    }

    @Override
    public void onSwitchAccount(int code, UserInfo user, String message) {
        callback.onSwitchAccount(code, message, user == null ? "" : user.toJson());
    }

    @Override
    public void onLogout(int code, String message) {
        // The helper's message is dropped; the game gets only the code.
        callback.onLogout(code);
    }

    @Override
    public void onBindAccount(int code, String message, String bindOpenId) {
        callback.onBindAccount(code, message, bindOpenId);
    }

    @Override
    public void onLimitNotify(AntiAddictInfo antiAddictInfo) {
        // Passed as the object's string form; null becomes "null".
        callback.onLimitNotify(String.valueOf(antiAddictInfo));
    }

    @Override
    public void onPayResult(int code, int errorCode, String orderId, String message, String paymentExtend) {
        callback.onPayResult(code, errorCode, orderId, message, paymentExtend);
    }

    @Override
    public void onQueryMissOrder(int code, String orders) {
        callback.onQueryMissOrder(code, orders);
    }

    @Override
    public void onQueryAllProducts(int code, String productInfos) {
        callback.onQueryAllProducts(code, productInfos);
    }
}
