/*
 * Holds the SDK's global configuration and session state in a single, lazily created instance.
 * create reads about twenty keys from the asset config through PropertiesUtils into fields, splits
 * the channel list, defaults the channel name, and turns on debug logging when asked. Other SDK
 * code then reads config through the getters and records login, user, server and binding state
 * through the setters. Fields read by create stay null or at their initial values until it has
 * run, and a later call to create overwrites them, including server and zone values changed
 * through setters.
 */
package com.misarel.hei.android;

import android.app.Application;
import android.text.TextUtils;

import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.PropertiesUtils;

import java.util.Locale;

/**
 * SDK 核心全局参数，核心类。
 *
 */
public class HeSDKBuilder {

    /**
     * Created on first call and reused afterwards; the private constructor makes this the only way
     * to get an instance.
     */
    public static HeSDKBuilder getInstance() {
        if (instance == null) {
            instance = new HeSDKBuilder();
        }
        return instance;
    }

    /**
     * Should run once, early, with the Application; the stored application is what getApplication
     * returns to the rest of the SDK.
     */
    public void create(Application application) {
        this.mApplication = application;

        // These can be empty; getZoneId, getServerId and getServerName replace empty values with
        // defaults.
        zoneId = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "gsp_default_zone_id");
        serverId = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "gsp_default_server_id");
        serverName = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "gsp_default_server_name");

        // Kept as text; getDCServerNode converts it when asked.
        serverNode = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "gsp_dc_serverNode");

        subplatform = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "gsp_dc_subplatform");

        dcAppId = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "gsp_dc_appid");

        appId = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "appId");

        dcPlatform = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "gsp_dc_platform");

        platform = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "dc_platform");

        dcHost = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "gsp_schema_analytics_host");

        screenOrientation = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "screenOrientation");

        mainClassName = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "gsp_main_class");

        channelName = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "gsp_channel_name");

        ltAppKey = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "gsp_lt_appkey");

        ltAppSecret = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "gsp_lt_appSecret");

        ltHost = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "gsp_lt_appHost");
        certification = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "gsp_user_certification_secret");

        advert = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "gsp_class_names_ads");

        // Comma-separated list with no trimming: "a,b" gives ["a", "b"], "a, b" gives ["a", " b"],
        // and String.split drops trailing empty entries, so "a,b," still gives two.
        String channelNames = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "gsp_channel_names");

        if (!TextUtils.isEmpty(channelNames)) {
            sdkLibs = channelNames.split(",");

        } else {
            // An empty array rather than null lets callers loop over the result without a check.
            sdkLibs = new String[0];
        }

        // A missing or empty gsp_channel_name becomes "he".
        if (TextUtils.isEmpty(channelName)) {
            channelName = "he";
        }

        HeLog.d("HeSDKBuilder.channelNames==" + channelNames);

        String gts_testModule = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(application, "gts_testModule");
        // Only the exact, case-sensitive text "true" enables debug; any other value leaves the
        // current settings unchanged and never turns debug off.
        if (!TextUtils.isEmpty(gts_testModule) && gts_testModule.equals("true")) {
            isDebug = true;
            HeLog.setDebugMode(true);
            HeLog.setOnLog(true);
            HttpRequest.DEBUGMODE = true;
            HeLog.d("开启debug 日志模式");
        }
        // Writes a fixed value under "he_cert_key" in shared preferences on every call to create.
        HeSharedPreferences.put(application, "he_cert_key", "YOUR_CERT_KEY");
    }

    /**
     * Public and static; getInstance fills it on first use.
     */
    public static HeSDKBuilder instance;
    private Application mApplication;
    private String channelName;
    private boolean isDebug = false;
    private String mainClassName;
    private String appId = "";

    private String dcAppId = "";
    private String dcHost;

    private String screenOrientation;

    private String dcPlatform;
    private String platform;

    /**
     * Static, unlike the other fields; set by create and guarded by getSdkLibs.
     */
    private static String[] sdkLibs;

    /**
     * Stays "0" until setVersion is called.
     */
    private String version = "0";

    private String serverId;

    private String zoneId;
    private String serverName;

    private String userId;
    private String userName;
    /**
     * Stays "0" until setLevel is called.
     */
    private String level = "0";
    private String serverNode;
    private String subplatform;

    private String ltHost = "";
    private String ltAppKey = "";
    private String ltAppSecret = "";

    private String loginChannelName;
    private String payChannelName;

    private String certification = "";
    private String lang = "";

    private String bindChannelName;
    private boolean isBindAccount;
    /**
     * Not set by this class; other SDK code sets it through setInitDcSuccess.
     */
    private boolean initDcSuccess = false;
    private String expireTime = "";
    private boolean isLogin = false;
    private String advert = "";
    private String quary = "";

    private HeSDKBuilder() {}

    public int getLogIndex() {
        return logIndex;
    }

    public void setLogIndex(int logIndex) {
        this.logIndex = logIndex;
    }

    /**
     * Starts at 0 and changes only through setLogIndex.
     */
    private int logIndex = 0;

    public boolean isInitDcSuccess() {
        return initDcSuccess;
    }

    public void setInitDcSuccess(boolean initDcSuccess) {
        this.initDcSuccess = initDcSuccess;
    }

    public String getBindChannelName() {
        return bindChannelName;
    }

    public void setBindChannelName(String bindChannelName) {
        this.bindChannelName = bindChannelName;
    }

    public boolean isBindAccount() {
        return isBindAccount;
    }

    public void setBindAccount(boolean bindAccount) {
        isBindAccount = bindAccount;
    }

    public String getCertification() {
        return certification;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLoginChannelName() {
        return loginChannelName;
    }

    public void setLoginChannelName(String loginChannelName) {
        this.loginChannelName = loginChannelName;
    }

    public String getPayChannelName() {
        return payChannelName;
    }

    public void setPayChannelName(String payChannelName) {
        this.payChannelName = payChannelName;
    }

    public String getLtAppKey() {
        return ltAppKey;
    }

    public String getLtAppSecret() {
        return ltAppSecret;
    }

    public String getLtHost() {
        return ltHost;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getServerNode() {
        return serverNode;
    }


    public String getSubPlatform() {
        return subplatform;
    }

    /**
     * Passes the stored gsp_dc_serverNode text unchanged to DcServerNode.valueOf, with no trimming
     * or default, so it depends on create having read that key.
     */
    public DcServerNode getDCServerNode() {
        return DcServerNode.valueOf(serverNode);
    }

    public String getServerId() {
        // Null or empty gives "0"; for example, an unset gsp_default_server_id returns "0".
        return TextUtils.isEmpty(serverId) ? "0" : serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        // Null or empty gives the fixed name "hei Game Server".
        return TextUtils.isEmpty(serverName) ? "hei Game Server" : serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getZoneId() {
        // Null or empty gives "0", the same rule as getServerId.
        return TextUtils.isEmpty(zoneId) ? "0" : zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public Application getApplication() {
        return mApplication;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getMainClassName() {
        return mainClassName;
    }

    public String getAppId() {
        return appId;
    }

    public String getDcAppId() {
        return dcAppId;
    }

    public boolean isDebug() {
        return isDebug;
    }


    public String getDcHost() {
        return dcHost;
    }


    public String getOrientation() {
        return screenOrientation;
    }

    public String getDcPlatform() {
        return dcPlatform;
    }

    public String getPlatform() {
        return platform;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    /**
     * Returns an empty array if create has not run yet, so callers never receive null.
     */
    public String[] getSdkLibs() {
        if (sdkLibs == null) {
            sdkLibs = new String[0];
        }
        return sdkLibs;
    }

    public String getLanguage() {
        // Read from the device's default locale at each call, independent of the lang field set by
        // setLang.
        return Locale.getDefault().getLanguage();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getAdvert() {
        return advert;
    }

    public String getQuary() {
        return quary;
    }

    public void setQuary(String quary) {
        this.quary = quary;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }
}
