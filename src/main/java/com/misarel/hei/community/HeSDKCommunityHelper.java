/*
 * Opens the community web screen by starting EntryActivity with a map of user, role and device
 * fields and an Sdk_config that describes the tabs and toolbar drawables. Both goHeCommunity
 * overloads follow the same path. They replace blank uid, level, pf and name with "0", and return
 * early unless the asset config's artifact id contains "gsp-community". They then resolve an app
 * id and base URL, record the first launch time once, fill the map, build up to three tabs in a
 * fixed order, and start the activity. The overloads differ only in where the app id and URL come
 * from. The stored first launch time is the only state shared between calls.
 */
package com.misarel.hei.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.webview.EntryActivity;
import com.misarel.webview.Sdk_config;
import com.misarel.webview.Tab_config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 社区SDK入口
 */
public class HeSDKCommunityHelper {

    private static final String TAG = "[HeSDKCommunityHelper] ";

    /**
     * 显示社区界面
     *
     * @param activity    上下文
     * @param gold        元宝
     * @param silver      银两
     * @param roleavatar  角色头像
     * @param roleid      当前所属游戏内区服id
     * @param rolesid     角色所属所有游戏内区服id, 同设备角色集合, 用","拼接
     * @param vip         vip等级
     * @param ext         渠道号
     * @param uver        用户等级
     * @param level       角色等级
     * @param lt          最后登录日期
     * @param name        用户昵称
     * @param pf          power_full 战斗力
     * @param uid         社区序列号
     * @param uuid        统一账号almighty_id
     * @param isShowFans  是否显示"粉丝圈" tab
     * @param isShowFaq   是否显示"客服" tab
     * @param isShowStage 是否显示"攻略" tab
     */
    public static void goHeCommunity(Activity activity, String gold, String silver,
                                     String roleavatar, String roleid, String rolesid, String vip,
                                     String ext, String uver, String level, String lt, String name,
                                     String pf, String uid, String uuid,
                                     boolean isShowFans, boolean isShowFaq, boolean isShowStage) {
        // Only these four fields are replaced with "0" when null or empty; every other string
        // argument goes into the map exactly as passed.
        if (TextUtils.isEmpty(uid)) {
            uid = "0";
        }
        if (TextUtils.isEmpty(level)) {
            level = "0";
        }
        if (TextUtils.isEmpty(pf)) {
            pf = "0";
        }
        if (TextUtils.isEmpty(name)) {
            name = "0";
        }

        String mArtifactId = PropertiesUtils.getInstance().getBasicConfigValueFromAssets
                (activity, "gsp_artifact_id");

        // If the artifact id from the asset config is empty or lacks "gsp-community", the method
        // logs and returns before anything is stored or launched.
        if (TextUtils.isEmpty(mArtifactId) || !mArtifactId.contains("gsp-community")) {
            HeLog.d(TAG + " 未引入社区SDK");
            return;
        }

        String mAndroidApp = PropertiesUtils.getInstance().getBasicConfigValueFromAssets
                (activity, "gsp_android_community_oversea_appid");

        String mCommunityUrl = PropertiesUtils.getInstance().getBasicConfigValueFromAssets
                (activity, "gsp_android_community_oversea_url");

        // An empty asset value falls back to the built-in default base URL.
        if (TextUtils.isEmpty(mCommunityUrl)) {
            mCommunityUrl = "https://community.example/";
        }
        // A trailing slash is guaranteed so the tab paths below append cleanly; for example, base
        // "x" plus "fans/ff.php" gives "x/fans/ff.php".
        if (!mCommunityUrl.endsWith("/")) {
            mCommunityUrl += "/";
        }
        // A stored value of 0 is treated as unset: the current time is saved once, and later calls
        // reuse it, so "ct" stays fixed while "ts" changes on every call.
        long ct = HeSharedPreferences.getLong(activity, "community_frist_launchtime");
        if (ct == 0) {
            ct = System.currentTimeMillis();
            HeSharedPreferences.put(activity, "community_frist_launchtime", ct);
        }

        HashMap userInfo_map = new HashMap();
        userInfo_map.put("app", mAndroidApp);
        // Milliseconds are divided by 1000 with truncation, so both "ct" and "ts" are whole
        // seconds; for example, 5999 ms becomes "5".
        userInfo_map.put("ct", String.valueOf(ct / 1000));
        userInfo_map.put("ext", ext);
        userInfo_map.put("gold", gold);
        // Language and country of the default locale joined by a dash, for example "en-US"; an
        // empty country gives "en-".
        userInfo_map.put("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault()
                .getCountry());
        userInfo_map.put("level", level);
        userInfo_map.put("lt", lt);
        // A constant string, not read from the device.
        userInfo_map.put("mac", "020000000");
        userInfo_map.put("model", Build.MODEL);
        userInfo_map.put("name", name);
        userInfo_map.put("os", "android");
        userInfo_map.put("osver", SysUtils.getOsVersion());
        userInfo_map.put("pf", pf);
        userInfo_map.put("pt", NetworkUtils.getOperatorType(activity));
        userInfo_map.put("roleavatar", roleavatar);
        userInfo_map.put("roleid", roleid);
        userInfo_map.put("rolesid", rolesid);
        userInfo_map.put("silver", silver);
        userInfo_map.put("src", "client");
        userInfo_map.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        userInfo_map.put("uid", uid);
        // The device id is taken from the Android ID helper.
        userInfo_map.put("udid", UDIDUtils.getAndroidId(activity));
        userInfo_map.put("uuid", uuid);
        userInfo_map.put("uver", uver);
        userInfo_map.put("ver", SysUtils.getVersionName(activity));
        userInfo_map.put("vip", vip);
        userInfo_map.put("network", NetworkUtils.getNetworkType(activity));
        userInfo_map.put("secret", "YOUR_COMMUNITY_SECRET");

        Sdk_config config = new Sdk_config();
        ArrayList<Tab_config> tab_configs = new ArrayList<>();

        // Tabs are always added in the order fans, stage, faq, whatever the order of the boolean
        // parameters; if all three flags are false, an empty tab list is set.
        if (isShowFans) {
            Tab_config fansTab = new Tab_config();
            fansTab.setTab_url(mCommunityUrl + "fans/ff.php");
            // Drawables are resolved by resource name at runtime through RR.
            fansTab.setNoselect_bgm(RR.drawable(activity, "he_oversea_sq"));
            fansTab.setSelected_bgm(RR.drawable(activity, "he_oversea_sq2"));
            tab_configs.add(fansTab);
        }
        if (isShowStage) {
            Tab_config stageTab = new Tab_config();
            // The stage tab opens the same page as the fans tab, with the route=stages query
            // added.
            stageTab.setTab_url(mCommunityUrl + "fans/ff.php?route=stages");
            stageTab.setNoselect_bgm(RR.drawable(activity, "he_oversea_gl"));
            stageTab.setSelected_bgm(RR.drawable(activity, "he_oversea_gl2"));
            tab_configs.add(stageTab);
        }
        if (isShowFaq) {
            Tab_config faqTab = new Tab_config();
            faqTab.setTab_url(mCommunityUrl + "fans/faq.php");
            faqTab.setNoselect_bgm(RR.drawable(activity, "he_oversea_kf"));
            faqTab.setSelected_bgm(RR.drawable(activity, "he_oversea_kf2"));
            tab_configs.add(faqTab);
        }
        config.setTab_configs(tab_configs);


        // Marks the config as post and sets the back, close and title bar drawables, each looked
        // up by name.
        config.setIs_post(true);
        config.setBack_btn_id(RR.drawable(activity, "he_oversea_fanhui"));
        config.setClose_btn_id(RR.drawable(activity, "he_oversea_guanbi"));
        config.setTop_bar_bg(RR.drawable(activity, "he_oversea_title"));

        Intent intent = new Intent(activity, EntryActivity.class);
        // The map and config travel to EntryActivity as intent extras under "userInfo" and
        // "sdk_config".
        intent.putExtra("userInfo", userInfo_map);
        intent.putExtra("sdk_config", config);

        HeLog.d(TAG + " 开启社区界面");
        activity.startActivity(intent);
    }

    /**
     * 显示社区界面
     *
     * @param activity    上下文
     * @param appId       社区项目app id
     * @param url         社区项目url
     * @param gold        元宝
     * @param silver      银两
     * @param roleavatar  角色头像
     * @param roleid      当前所属游戏内区服id
     * @param rolesid     角色所属所有游戏内区服id, 同设备角色集合, 用","拼接
     * @param vip         vip等级
     * @param ext         渠道号
     * @param uver        用户等级
     * @param level       角色等级
     * @param lt          最后登录日期
     * @param name        用户昵称
     * @param pf          power_full 战斗力
     * @param uid         社区序列号
     * @param uuid        统一账号almighty_id
     * @param isShowFans  是否显示"粉丝圈" tab
     * @param isShowFaq   是否显示"客服" tab
     * @param isShowStage 是否显示"攻略" tab
     */
    public static void goHeCommunity(Activity activity, String appId, String url, String gold,
                                     String silver, String roleavatar, String roleid, String rolesid,
                                     String vip, String ext, String uver, String level, String lt,
                                     String name,
                                     String pf, String uid, String uuid,
                                     boolean isShowFans, boolean isShowFaq, boolean isShowStage) {
        // Same defaulting as the other overload: blank uid, level, pf and name become "0".
        if (TextUtils.isEmpty(uid)) {
            uid = "0";
        }
        if (TextUtils.isEmpty(level)) {
            level = "0";
        }
        if (TextUtils.isEmpty(pf)) {
            pf = "0";
        }
        if (TextUtils.isEmpty(name)) {
            name = "0";
        }

        String mArtifactId = PropertiesUtils.getInstance().getBasicConfigValueFromAssets
                (activity, "gsp_artifact_id");

        // Same artifact guard as the other overload: without "gsp-community" in the artifact id,
        // nothing is launched.
        if (TextUtils.isEmpty(mArtifactId) || !mArtifactId.contains("gsp-community")) {
            HeLog.d(TAG + " 未引入社区SDK");
            return;
        }

        // The appId argument takes priority; the asset config value is used only when it is null
        // or empty.
        String mAndroidApp = appId;
        if (TextUtils.isEmpty(mAndroidApp)) {
            mAndroidApp = PropertiesUtils.getInstance().getBasicConfigValueFromAssets
                    (activity, "gsp_android_community_oversea_appid");
        }

        // The url argument is used without any asset lookup, so an empty value goes straight to
        // the built-in default.
        String mCommunityUrl = url;

        if (TextUtils.isEmpty(mCommunityUrl)) {
            mCommunityUrl = "https://community.example/";
        }
        if (!mCommunityUrl.endsWith("/")) {
            mCommunityUrl += "/";
        }
        // Uses the same preference key as the other overload, so whichever runs first fixes "ct"
        // for both.
        long ct = HeSharedPreferences.getLong(activity, "community_frist_launchtime");
        if (ct == 0) {
            ct = System.currentTimeMillis();
            HeSharedPreferences.put(activity, "community_frist_launchtime", ct);
        }

        HashMap userInfo_map = new HashMap();
        userInfo_map.put("app", mAndroidApp);
        userInfo_map.put("ct", String.valueOf(ct / 1000));
        userInfo_map.put("ext", ext);
        userInfo_map.put("gold", gold);
        userInfo_map.put("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault()
                .getCountry());
        userInfo_map.put("level", level);
        userInfo_map.put("lt", lt);
        userInfo_map.put("mac", "020000000");
        userInfo_map.put("model", Build.MODEL);
        userInfo_map.put("name", name);
        userInfo_map.put("os", "android");
        userInfo_map.put("osver", SysUtils.getOsVersion());
        userInfo_map.put("pf", pf);
        userInfo_map.put("pt", NetworkUtils.getOperatorType(activity));
        userInfo_map.put("roleavatar", roleavatar);
        userInfo_map.put("roleid", roleid);
        userInfo_map.put("rolesid", rolesid);
        userInfo_map.put("silver", silver);
        userInfo_map.put("src", "client");
        userInfo_map.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        userInfo_map.put("uid", uid);
        userInfo_map.put("udid", UDIDUtils.getAndroidId(activity));
        userInfo_map.put("uuid", uuid);
        userInfo_map.put("uver", uver);
        userInfo_map.put("ver", SysUtils.getVersionName(activity));
        userInfo_map.put("vip", vip);
        userInfo_map.put("network", NetworkUtils.getNetworkType(activity));
        userInfo_map.put("secret", "YOUR_COMMUNITY_SECRET");

        Sdk_config config = new Sdk_config();
        ArrayList<Tab_config> tab_configs = new ArrayList<>();

        // Tab order and URLs match the other overload: fans, stage, then faq, each built from the
        // normalised base URL.
        if (isShowFans) {
            Tab_config fansTab = new Tab_config();
            fansTab.setTab_url(mCommunityUrl + "fans/ff.php");
            fansTab.setNoselect_bgm(RR.drawable(activity, "he_oversea_sq"));
            fansTab.setSelected_bgm(RR.drawable(activity, "he_oversea_sq2"));
            tab_configs.add(fansTab);
        }
        if (isShowStage) {
            Tab_config stageTab = new Tab_config();
            stageTab.setTab_url(mCommunityUrl + "fans/ff.php?route=stages");
            stageTab.setNoselect_bgm(RR.drawable(activity, "he_oversea_gl"));
            stageTab.setSelected_bgm(RR.drawable(activity, "he_oversea_gl2"));
            tab_configs.add(stageTab);
        }
        if (isShowFaq) {
            Tab_config faqTab = new Tab_config();
            faqTab.setTab_url(mCommunityUrl + "fans/faq.php");
            faqTab.setNoselect_bgm(RR.drawable(activity, "he_oversea_kf"));
            faqTab.setSelected_bgm(RR.drawable(activity, "he_oversea_kf2"));
            tab_configs.add(faqTab);
        }

        config.setTab_configs(tab_configs);


        config.setIs_post(true);
        config.setBack_btn_id(RR.drawable(activity, "he_oversea_fanhui"));
        config.setClose_btn_id(RR.drawable(activity, "he_oversea_guanbi"));
        config.setTop_bar_bg(RR.drawable(activity, "he_oversea_title"));

        // Launched from the caller's activity with the same two extras as the other overload.
        Intent intent = new Intent(activity, EntryActivity.class);
        intent.putExtra("userInfo", userInfo_map);
        intent.putExtra("sdk_config", config);

        HeLog.d(TAG + " 开启社区界面");
        activity.startActivity(intent);
    }

}
