/*
 * Runs the game's account flows through a channel adapter chosen by name: login, account switch,
 * logout, role submission, real-name lookup and binding a second login to the current account.
 * Account state is static and shared by every caller: the current user sits in _user and the
 * game's callback in _listener, so setAccountListener has to be called before login or binding. A
 * login either replays a cached user-info JSON from HeSharedPreferences while its expireTime is
 * still in the future, or runs the channel SDK login, exchanges the channel token with the user
 * center, merges the answer into _user through saveUserInfo and reports through onLogin or
 * onSwitchAccount. Most steps are also sent to GspDcAgent under a stage name such as
 * login_channel_start or login_confirm_after. Results reach the game as integer codes on the
 * listener: 1 success, 2 cancel, 0 failure.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.callback.ChannelSDKUserDetialCallback;
import com.misarel.hei.adapter.callback.ChannelSDKVerifiedCallback;
import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.constants.HeAntiAddict;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.android.view.MobileLoginDialog;
import com.misarel.hei.android.view.NameVarifyDialog;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.certification.HeSDKUserCertHelper;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a lazily created singleton. The instance itself holds only isChangeAccount; the user and
 * the listener are static, so any instance sees them.
 */
public class HeSDKAccountHelper {

    private static final String TAG = "[HeSDKAccountHelper]  ";

    /**
     * Set on the first getInstance call and then reused.
     */
    public static HeSDKAccountHelper instance;
    /**
     * Starts as an empty UserInfo. It is replaced by a new object when a channel login returns and
     * after a successful logout, and saveUserInfo fills it in place.
     */
    private static UserInfo _user = new UserInfo();
    /**
     * login checks this for null before it starts. bindAccount, bindAccountForDP and the login
     * result callbacks call it directly, so it must be set before those flows begin.
     */
    private static HeSDKAccountListener _listener;
    /**
     * Taken from login's isChange argument and forced to true by the channel's onSwitch callback.
     * The success branches of login read this field to choose between onLogin and onSwitchAccount.
     */
    private boolean isChangeAccount = false;

    /**
     * The first call creates the shared instance; later calls return that same object.
     */
    public static HeSDKAccountHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKAccountHelper();
        }
        return instance;
    }

    /**
     * 获取实名信息
     */
    public static void quaryNameInfoFromDP(final Activity activity , HeSDKNetCallback callback) {
        // Without a configured certification key the callback fails at once and no request is
        // sent.
        if (TextUtils.isEmpty(HeSDKBuilder.getInstance().getCertification())) {
            HeLog.e(TAG +  "统一账户认证服务密钥未配置");
            callback.onResult(HeSDKNetCallback.ResultCode.FAILED , "统一账户认证服务密钥未配置");
            return;
        }

        // The body names the user by the channel uid and union id held in _user, plus the game
        // user id and app id from HeSDKBuilder. It only makes sense after a login has filled
        // _user.
        UserInfo userInfo = HeSDKAccountHelper.getInstance().getUser();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("login_type" , HeSDKBuilder.getInstance().getLoginChannelName());
            jsonObject.put("open_id" , userInfo.getChannelUid());
            jsonObject.put("union_id" , userInfo.getUnionid());
            jsonObject.put("gid" , HeSDKBuilder.getInstance().getUserId());
            jsonObject.put("app_id" , HeSDKBuilder.getInstance().getDcAppId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HeLog.d(TAG + "quaryNameInfoFromDP " + jsonObject.toString());
        // The key travels alongside the body, and the service's answer, success or not, goes
        // straight to the caller's callback.
        HeSDKUserCertHelper.getInstance().searchInfo(activity , jsonObject , HeSDKBuilder.getInstance().getCertification() , callback);
    }

    /**
     * Asks the certification service to attach a second login to the current user: updateType
     * names that login's channel, and bindOpenId and updateUnionId are its ids. The result reaches
     * the listener as onBindAccount(1, "", bindOpenId) on success or (0, message, "") otherwise.
     */
    public static void bindAccountForDP(final Activity activity, String updateType, final String bindOpenId, String updateUnionId) {
        if (TextUtils.isEmpty(HeSDKBuilder.getInstance().getCertification())) {
            HeLog.e(TAG +  "统一账户认证服务密钥未配置");
            // Unlike quaryNameInfoFromDP, a missing key is reported to the game listener, not to a
            // callback.
            _listener.onBindAccount(0 , "统一账户认证服务密钥未配置" , "");
            return;
        }

        // Same identity fields as the lookup, plus the three update_* fields that describe the
        // account being bound.
        UserInfo userInfo = HeSDKAccountHelper.getInstance().getUser();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("login_type", HeSDKBuilder.getInstance().getLoginChannelName());
            jsonObject.put("open_id", userInfo.getChannelUid());
            jsonObject.put("union_id", userInfo.getUnionid());
            jsonObject.put("gid", HeSDKBuilder.getInstance().getUserId());
            jsonObject.put("app_id", HeSDKBuilder.getInstance().getDcAppId());
            jsonObject.put("update_type", updateType);
            jsonObject.put("update_open_id", bindOpenId);
            jsonObject.put("update_union_id", updateUnionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HeLog.d(TAG + "bindAccountForDP " + jsonObject.toString());
        HeSDKUserCertHelper.getInstance().updateInfo(activity, jsonObject, HeSDKBuilder.getInstance().getCertification(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                // Only SUCCESS counts; any other result code reaches the game as the same fixed
                // failure message.
                if (resultCode == ResultCode.SUCCESS) {
                    _listener.onBindAccount(1 , "" , bindOpenId);
                } else {
                    _listener.onBindAccount(0 , "服务端获取用户信息失败" , "");
                }
            }
        });
    }

    /**
     * 设置登录回调监听
     *
     * @param listener 游戏的回调接口
     *
     */
    public void setAccountListener(HeSDKAccountListener listener) {
        HeLog.d(TAG + " setAccountListener, call ...");
        // The field is static, so this replaces the listener for every instance and every flow.
        _listener = listener;
    }

    /**
     * 登录接口
     *
     * @param activity 当前Activity（游戏传过来的上下文）
     *
     * 处理逻辑：
     * 1、游戏传入渠道名称
     * 2、从本地缓存中（HeSharedPreferences）查询是否存在有效的登录缓存
     * 3、如果本地缓存没有，则检测并初始化登录接口
     * 4、调用核心SDK登录方法, 返回用户信息并缓存， 以备下次调用时使用
     */
    public boolean login(final Activity activity, boolean isChange, final String loginChannelName) {
        // Stored first because the channel callbacks read the field later, and onSwitch in
        // loginByPayChannel may still set it to true.
        isChangeAccount = isChange;
        HeLog.i(TAG + " login, call ...");
        HeLog.d(TAG + " login, isChange = " + isChangeAccount + ", channelName = " + loginChannelName);
        // The return value is true only when an asynchronous channel login was started. It is
        // false when the listener is missing, when no adapter exists, or when the cache answered
        // at once.
        if (_listener == null) {
            HeLog.w(TAG + " 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
            return false;
        }
        // The adapter is looked up by the channel name the game passed in, not the one stored in
        // HeSDKBuilder.
        final ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(loginChannelName);
        if (channelAdapter == null) {
            _listener.onLogin(0, null, "未找到到登录接口，请检查配置信息");
            return false;
        }
        // Cache keys combine the last saved channel uid with the channel name. For example, uid
        // "u1" and channel "wechat" read "he_login_u1_expireTime_wechat" and
        // "he_login_u1_userInfo_wechat", the keys saveUserInfo writes.
        String channelUid = HeSharedPreferences.getString(activity , "he_login_channelUid");
        long expireTime = HeSharedPreferences.getLong(activity , "he_login_" + channelUid + "_expireTime_" + loginChannelName);
        String userInfoJson = HeSharedPreferences.getString(activity , "he_login_" + channelUid + "_userInfo_" + loginChannelName) ;

        // The builder receives the cached expire time even when it is zero or already past.
        HeSDKBuilder.getInstance().setExpireTime("" +expireTime);
        // The adapter can turn off cache reuse for its channel. Then every login goes to the
        // channel SDK.
        boolean useCache = channelAdapter.getAccountAdapter().useLoginCache();

        HeLog.d(TAG + " 当前登录过期时间为 ： " + expireTime);
        HeLog.d(TAG + " 当前登录时间为 ： " + System.currentTimeMillis());
        // expireTime is in epoch milliseconds. logout writes 0, so after a logout this check
        // always fails and a fresh channel login runs. A switch always asks the channel.
        if (!isChange && System.currentTimeMillis() < expireTime && !TextUtils.isEmpty(userInfoJson) && useCache) {
            HeLog.d(TAG + " 当前登录Token尚未过期  获取本地缓存返回游戏");
            // Refills _user from the cached JSON. When that JSON holds a channelUid the login flag
            // is set, so logout and submitUser, which check _user.isLogin(), work after a cached
            // login.
            saveUserInfo(activity ,loginChannelName , userInfoJson);
            _listener.onLogin(1, UserInfo.getEntry(userInfoJson), "");

            // The listener has already been called synchronously; false tells the caller that no
            // channel login is in flight.
            return false;
        } else {
            // 底层登录接口
            GspDcAgent.getInstance().dcLogin(HeSDKBuilder.getInstance().getLoginChannelName(), "login_channel_start", "", "", "", false , HeSDKBuilder.getInstance().getLogIndex());
            // The callback gets the user center's answer after the channel login and token
            // exchange, or the channel's own failure or cancel.
            loginByPayChannel(activity, isChange, loginChannelName, channelAdapter, new HeSDKNetCallback() {
                @Override
                public void onResult(ResultCode resultCode, String data) {
                    HeLog.d(TAG + " opsLogin, callback, resultCode = " + resultCode + ", channelName = " + loginChannelName);
                    // _user is reset before the branches run. On cancel or failure the listener
                    // therefore gets an empty UserInfo, and on success saveUserInfo fills this
                    // fresh object from data.
                    _user = new UserInfo();
                    // 隐藏Loading 菊花
                    UIUtils.hideLoadingDialog(activity);
                    // 登录返回状态
                    if (resultCode == ResultCode.SUCCESS) {
                        // 缓存用户关键信息
                        saveUserInfo(activity ,loginChannelName , data);
                        // 获取用户信息, 不是所有的渠道都需要调用
                        if (channelAdapter.getAccountAdapter().needGetDetialInfo()) {
                            // The adapter's detailed user replaces _user, and the cached user-info
                            // entry is rewritten under that user's channel uid. The expireTime
                            // entry written by saveUserInfo is left unchanged.
                            channelAdapter.getAccountAdapter().getUserDetialInfo(activity, getUser(), new ChannelSDKUserDetialCallback() {
                                @Override
                                public void onSuccess(UserInfo user) {
                                    _user = user;
                                    HeSharedPreferences.put(activity , "he_login_" + user.getChannelUid() + "_userInfo_" + loginChannelName , _user.toJson());
                                    GspDcAgent.getInstance().dcLogin(HeSDKBuilder.getInstance().getLoginChannelName(), "login_confirm_after", "success", "", getUser().getChannelUid(), false , HeSDKBuilder.getInstance().getLogIndex());
                                    // Reads the field, which onSwitch may have turned to true,
                                    // rather than login's isChange argument.
                                    if (!isChangeAccount) {
                                        _listener.onLogin(1, user, "");
                                    } else {
                                        _listener.onSwitchAccount(1, user, "");
                                    }
                                }

                                @Override
                                public void onFailed(String message) {
                                    // sdk 登录成功
                                    GspDcAgent.getInstance().dcLogin(HeSDKBuilder.getInstance().getLoginChannelName(), "login_confirm_after", "failed", "confirm token success,but get user detial failed from channel", getUser().getChannelUid(), false , HeSDKBuilder.getInstance().getLogIndex());

                                    // A detail failure is always reported through onLogin with
                                    // code 0, even during a switch. _user keeps what saveUserInfo
                                    // stored, including its login flag.
                                    _listener.onLogin(0, null, message);
                                }
                            });
                        } else {
                            // Here the user center's response data is sent as the detail of the
                            // report.
                            GspDcAgent.getInstance().dcLogin(HeSDKBuilder.getInstance().getLoginChannelName(), "login_confirm_after", "success", data, getUser().getChannelUid(), false , HeSDKBuilder.getInstance().getLogIndex());
                            if (!isChangeAccount) {
                                _listener.onLogin(1, getUser(), "");
                            } else {
                                _listener.onSwitchAccount(1, getUser(), "");
                            }
                        }
                    } else if (resultCode == ResultCode.CANCEL) {
                        // A cancel is reported with the channel's message as the detail field.
                        GspDcAgent.getInstance().dcLogin(HeSDKBuilder.getInstance().getLoginChannelName(), "login_channel_end", "cancel", data, "", false , HeSDKBuilder.getInstance().getLogIndex());
                        // The cancel and failure branches choose the listener method by the
                        // isChange argument, not by the isChangeAccount field.
                        if (!isChange) {
                            _listener.onLogin(2, getUser(), "");
                        } else {
                            _listener.onSwitchAccount(2, getUser(), "");
                        }

                    } else {
                        GspDcAgent.getInstance().dcLogin(HeSDKBuilder.getInstance().getLoginChannelName(), "login_channel_end", "failed", data, "", false , HeSDKBuilder.getInstance().getLogIndex());
                        if (!isChange) {
                            _listener.onLogin(0, getUser(), data);
                        } else {
                            _listener.onSwitchAccount(0, getUser(), data);
                        }
                    }
                }
            });
            // True here means the result will arrive later through the listener, once the callback
            // above runs.
            return true;
        }
    }

    /**
     * 使用渠道提供的登录进行登录
     *
     * @param isChange      是否是切换账号 true 表示安卓APP调用HeSDK接口 切换账号的动作
     */
    public void loginByPayChannel(final Activity activity, boolean isChange, final String channelName, final ChannelAdapterBase channelAdapter, final HeSDKNetCallback callback) {
        HeLog.d(TAG + " loginByPayChannel " + " isChange = " + isChange + ", channelName = " + channelName);
        // With no account adapter the callback fails at once, and the channel SDK is never called.
        AccountAdapterBase loginAdapter = channelAdapter.getAccountAdapter();
        if (loginAdapter != null) {
            // The channel SDK answers through one of four callbacks. onLogin and onSwitch both
            // hand the channel token to getUserInfoFromHei, which completes callback.
            loginAdapter.login(activity, isChange, channelName, new ChannelSDKLoginCallback() {
                @Override
                public void onLogin(String token, String uid, String extra) {
                    HeLog.d(TAG + " " + channelName + "渠道登录成功, uid = " + uid + ", extra = " + extra);
                    // 渠道登录
                    GspDcAgent.getInstance().dcLogin(HeSDKBuilder.getInstance().getLoginChannelName(), "login_channel_end", "success", "", getUser().getChannelUid(), false , HeSDKBuilder.getInstance().getLogIndex());
                    GspDcAgent.getInstance().dcLogin(HeSDKBuilder.getInstance().getLoginChannelName(), "login_confirm_before", "", "", uid, false , HeSDKBuilder.getInstance().getLogIndex());

                    getUserInfoFromHei(activity, channelAdapter, uid, token, extra, channelName, callback);
                }

                @Override
                public void onSwitch(String token, String uid, String extra) {
                    // Marks the flow as a switch, so login's success branches call onSwitchAccount
                    // even if login was called with isChange false.
                    isChangeAccount = true;
                    HeLog.d(TAG + " " + channelName + "渠道切换账号成功, uid = " + uid + ", extra = " + extra);
                    // 渠道登录
                    GspDcAgent.getInstance().dcLogin(HeSDKBuilder.getInstance().getLoginChannelName(), "login_channel_end", "success", "", getUser().getChannelUid(), false , HeSDKBuilder.getInstance().getLogIndex());
                    // Both switch reports carry the uid from _user, not the uid just returned by
                    // the channel.
                    GspDcAgent.getInstance().dcLogin(HeSDKBuilder.getInstance().getLoginChannelName(), "login_confirm_before", "", "", getUser().getChannelUid(), false , HeSDKBuilder.getInstance().getLogIndex());

                    getUserInfoFromHei(activity, channelAdapter, uid, token, extra, channelName, callback);
                }

                @Override
                public void onFailed(int status, String msg) {
                    // After any channel failure the user counts as logged out, so logout and
                    // submitUser return early until a new login.
                    _user.setLogin(false);
                    // 渠道取消登录
                    if (status == 1) {
                        HeLog.d(TAG + " 用户取消登录 ... ");
                        callback.onResult(HeSDKNetCallback.ResultCode.CANCEL, msg);
                    } else {
                        HeLog.w(TAG + " " + channelName + "渠道登录失败! errorCode = " + status + ", msg = " + msg);
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, msg);
                    }
                }

                @Override
                public void onLimitNotify(AntiAddictInfo antiAddictInfo) {
                    HeLog.d(TAG + " 当前用户命中渠道防沉迷，返回给游戏当前防沉迷信息 ");
                    // The anti-addiction info goes straight to the game, and callback is not
                    // called here.
                    _listener.onLimitNotify(antiAddictInfo);
                }
            });
        } else {
            // login reports this message to the game through its failure branch, with code 0.
            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "登录接口引入失败");
        }
    }

    /**
     * 退出登录
     *
     * 调用说明：
     *
     * 1、游戏退出本地数据、清理特信息
     * 2、根据渠道包, 检测是否进行后台用户退出
     *
     */
    public void logout(final Activity activity) {

        final String channelName = HeSDKBuilder.getInstance().getLoginChannelName();
        HeLog.d(TAG + " logout, call, isLogin = " + _user.isLogin() + "   _loginChannelName：" + channelName);
        // Needs a logged-in _user and a login channel name. Otherwise the listener gets 0, and
        // neither the cache nor the channel is touched.
        if (!_user.isLogin() || channelName == null) {
            HeLog.d(TAG + " 登出异常, 检测到当前没有登录的用户!");
            if (_listener != null) {
                _listener.onLogout(0, "初始化失败");
            }
            return;
        }
        HeLog.d(TAG + " logout, userId == " +  _user.getUserID() + ", channelName = " + channelName);

        // The cache entries for the saved uid are reset before the channel is asked. Even a
        // cancelled or failed channel logout therefore makes the next login skip the cache,
        // because no current time is below 0.
        String cacheUid = HeSharedPreferences.getString(activity , "he_login_channelUid");
        HeSharedPreferences.put(activity , "he_login_" + cacheUid + "_expireTime_" + channelName , 0L);
        HeSharedPreferences.put(activity , "he_login_" + cacheUid + "_userInfo_" + channelName , "");
        final ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        if (channelAdapter != null) {
            // 渠道的登出数据上报
            GspDcAgent.getInstance().dcLogout(HeSDKBuilder.getInstance().getLoginChannelName(), "logout_channel_start", "", "");
            channelAdapter.getAccountAdapter().logout(activity, new ChannelSDKCallback() {
                @Override
                public void onResult(int statusCode, int status, String params) {
                    HeLog.d(TAG + " logout channel, callback, status = " + statusCode + ", errorCode = " + status + ", params = " + params);
                    int logoutStatus;
                    // The adapter's statusCode maps to the listener code: 1 is success, 2 is
                    // cancel, and any other value is failure (0), with params sent as the reason.
                    // The second int is only logged.
                    switch (statusCode) {
                        case 1:     // 退出成功
                            // _user is reset only on success. On cancel or failure it stays logged
                            // in, although its cache entries are already cleared.
                            _user = new UserInfo();
                            logoutStatus = 1;
                            GspDcAgent.getInstance().dcLogout(HeSDKBuilder.getInstance().getLoginChannelName(), "logout_channel_end", "", "success");
                            break;
                        case 2:
                            logoutStatus = 2;
                            GspDcAgent.getInstance().dcLogout(HeSDKBuilder.getInstance().getLoginChannelName(), "logout_channel_end", "", "cancel");
                            break;
                        default:
                            logoutStatus = 0;
                            GspDcAgent.getInstance().dcLogout(HeSDKBuilder.getInstance().getLoginChannelName(), "logout_channel_end", params, "failed");
                            break;
                    }

                    if (_listener != null) {
                        _listener.onLogout(logoutStatus, params);
                    }
                }
            });
        } else {
            // 如果从渠道包获取不到渠道接口, 则返回游戏成登出成功
            if (_listener != null) {
                // Without an adapter the cache is already cleared, but _user keeps its logged-in
                // flag.
                _listener.onLogout(1, "未找到渠道登出接口，本地登出成功");
            }
        }
    }
    /**
     * 仅调用渠道的登出接口，不清理本地登录缓存
     */
    public void logout2(final Activity activity) {

        // Unlike logout, this runs no login check, clears no cache, leaves _user alone and never
        // calls the listener.
        final String channelName = HeSDKBuilder.getInstance().getLoginChannelName();
        HeLog.d(TAG + "   _loginChannelName：" + channelName);

        final ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        // With no adapter for the login channel, nothing happens at all.
        if (channelAdapter != null) {
            // 渠道的登出数据上报
            GspDcAgent.getInstance().dcLogout(HeSDKBuilder.getInstance().getLoginChannelName(), "logout_channel_start", "clear login cache " + channelName, "");
            channelAdapter.getAccountAdapter().logout(activity, new ChannelSDKCallback() {
                @Override
                public void onResult(int statusCode, int status, String params) {
                    HeLog.d(TAG + " logout channel, callback, status = " + statusCode + ", errorCode = " + status + ", params = " + params);
                    // The channel's status is not read, and the end report is always labelled
                    // success.
                    GspDcAgent.getInstance().dcLogout(HeSDKBuilder.getInstance().getLoginChannelName(), "logout_channel_end", "clear login cache " + channelName, "success");

                }
            });
        }
    }

    /**
     *
     * 提交用户
     *
     * 调用说明：
     *
     * sdk 需要对数据进行一定的校验，以保证数据的完整和有效性，（所以游戏在接入时，前端要保证数据的完整性测试）
     *
     * @param activity  上下文
     * @param info      用户信息
     */
    public void submitUser(final Activity activity, final UserInfo info) {
        final String channelName = HeSDKBuilder.getInstance().getLoginChannelName();
        HeLog.d(TAG + " submitUser, call .. " + channelName);
        // Ignored unless a login is active and a login channel name is set.
        if (!_user.isLogin() || channelName == null) {
            HeLog.i(TAG + " submitUser warning  >>>>>  User is null !");
            return;
        }
        HeLog.d(TAG + " submitUser, UserInfo = " + info.toJson());
        // 用户属性检查
        final String userId = info.getUserID();
        if (TextUtils.isEmpty(userId)) {
            HeLog.e(TAG + " submitUser,接口缺少 userId 字段");
            return;
        }
        if (TextUtils.isEmpty(info.getUserName())) {
            HeLog.e(TAG + " submitUser,接口缺少 userName 字段");
            return;
        }
        if (TextUtils.isEmpty(info.getType())) {
            HeLog.e(TAG + " submitUser,接口缺少 type 字段");
            return;
        }
        // 游戏角色创建时需要 roleCTime
        if (TextUtils.isEmpty(info.getRoleCTime()) && info.getType().equals("createRole")) {
            HeLog.e(TAG + " submitUser,接口缺少 roleCTime 字段");
            return;
        }
        // 调用渠道的接口
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        if (channelAdapter != null) {
            channelAdapter.getAccountAdapter().submitUser(activity, info);
        }
        // 检测接口调用的类型
        if (info.getType().equals("enterServer")) {
            HeSDKBuilder.getInstance().setLogin(true);
            updateGameDate(activity , "login");
        } else if (info.getType().equals("exitServer")) {
            updateGameDate(activity , "logout");
            HeSDKBuilder.getInstance().setLogin(false);
        } else if (info.getType().equals("levelUp")) {
            // Level-ups are only sent to GspDcAgent with the role's level and user id; they get no
            // user-center report.
            GspDcAgent.getInstance().dcLvlUp(info.getLevel() , userId);
        }
    }

    public void reportAntiAddictExecute() {
        HeLog.d(TAG + " reportAntiAddictExecute ");
        // Uses HeSDKBuilder's channel name, not the login channel name that login and logout use.
        final String channelName = HeSDKBuilder.getInstance().getChannelName();
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        if (channelAdapter != null) {
            channelAdapter.getAccountAdapter().reportAntiAddictExecute();
        }
    }

    /**
     * 获取渠道的登录用户的实名信息，
     *
     * @param callback  游戏回调
     */
    public void getVerifiedInfo(final Activity activity , final ChannelSDKVerifiedCallback callback) {
        HeLog.d(TAG + " getVerifiedInfo ");
        final String channelName = HeSDKBuilder.getInstance().getChannelName();
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);

        // Falls back to the SDK's own lookup unless a logged-in user's adapter returns true from
        // getVerifiedInfo. True means the adapter answers callback itself.
        boolean needHeVerified = true;
        if (channelAdapter != null && _user.isLogin()) {
            needHeVerified = !channelAdapter.getAccountAdapter().getVerifiedInfo(activity,getUser() , callback);
        }

        if (needHeVerified) {
            getHeVerifiedInfo(activity , callback);
        }
    }

    /**
     * 自己的实名信息
     */
    public void getHeVerifiedInfo(final Activity activity , final ChannelSDKVerifiedCallback callback) {
        // A failed lookup, or a body that is not JSON, leads to the real-name dialog instead.
        HeSDKAccountHelper.quaryNameInfoFromDP(activity, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                if (resultCode == ResultCode.SUCCESS) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // optInt gives 0 when the field is missing.
                        int age = jsonObject.optInt("age");
                        String name = jsonObject.optString("name");
                        String idCard = jsonObject.optString("id_card");
                        // The second argument is 1 for adults: age 18 gives 1 and age 17 gives 0.
                        // A body without age is reported as verified with age 0.
                        callback.onResult(true , age > 17 ? 1 : 0, age);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        goNameVarifyed(activity ,callback);
                    }
                } else {
                    goNameVarifyed(activity ,callback);
                }
            }
        });
    }

    /**
     * Shows the real-name dialog and reports its outcome to callback. Closing gives (false, 0, 0);
     * confirming gives the dialog's verified flag and age, with the same over-17 test for the
     * adult flag.
     */
    private void goNameVarifyed(Activity activity , final ChannelSDKVerifiedCallback callback) {
        // The certification answer arrives on OkHttp's thread; a dialog can only be made on the
        // UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Posts the same call to the UI thread; the second pass takes the main-thread branch
            // below.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goNameVarifyed(activity, callback);
                }
            });
            return;
        }
        final NameVarifyDialog dialog = new NameVarifyDialog(activity);
        // Not cancelable, so the back key cannot dismiss it without one of the two callbacks
        // firing.
        dialog.setCancelable(false);
        dialog.setOnCancelClickListener(new NameVarifyDialog.onCancelClickListener() {
            @Override
            public void onCloseClick() {
                dialog.cancel();
                HeLog.d(TAG + " getHeVerifiedInfo cancel");
                callback.onResult(false, 0, 0);
            }
        });
        dialog.setOnConfirmclickListener(new NameVarifyDialog.onConfrimClickListener() {
            @Override
            public void onConfrimClick(boolean isVerified, int age) {
                // The callback runs before the dialog is closed.
                callback.onResult(isVerified, (age > 17 ? 1 : 0), age);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * 游客模式登录
     */
    public void loginByGuest(final Activity activity) {
        HeLog.d(TAG + " loginByGuest ");
        // The Android ID serves as both the channel uid and the union id. There is no server call,
        // no cache entry and no GspDcAgent report.
        this._user.setChannelUid(UDIDUtils.getAndroidId(activity));
        this._user.setUnionid(UDIDUtils.getAndroidId(activity));
        this._user.setLogin(true);
        // Calls the listener without the null check that login performs.
        this._listener.onLogin(1 , getUser() , "");
    }

    public void loginByPhoneNum(final Activity activity) {
        HeLog.d(TAG + " loginByPhoneNum ");
        // The keys use the fixed channel "mobile"; for example, uid "u1" reads
        // "he_login_u1_expireTime_mobile".
        String cacheUid = HeSharedPreferences.getString(activity , "he_login_channelUid");
        long expireTime = HeSharedPreferences.getLong(activity , "he_login_" + cacheUid + "_expireTime_mobile");
        String userInfoJson = HeSharedPreferences.getString(activity , "he_login_" + cacheUid + "_userInfo_mobile");
        HeLog.d(TAG + " 当前登录过期时间为 ： " + expireTime);
        HeLog.d(TAG + " 当前登录时间为 ： " + System.currentTimeMillis());
        // 渠道登录
        GspDcAgent.getInstance().dcLogin(HeSDKBuilder.getInstance().getLoginChannelName(), "login_channel_start", "", "", "", false , HeSDKBuilder.getInstance().getLogIndex());
        if (System.currentTimeMillis() < expireTime && !TextUtils.isEmpty(userInfoJson)) {
            HeLog.d(TAG + " 当前登录Token尚未过期  获取本地缓存返回游戏");
            // The phone number is stored under its own key, and it replaces the union id that
            // saveUserInfo set.
            String phoneNum = HeSharedPreferences.getString(activity , "heLogin_phoneNum");
            // With no listener, a cache hit neither refills _user nor notifies anyone, but the end
            // report below is still sent.
            if (this._listener != null) {
                // 保存用户本地信息
                saveUserInfo(activity , HeSDKBuilder.getInstance().getLoginChannelName() , userInfoJson);
                getUser().setUnionid(phoneNum);
                this._listener.onLogin(1, getUser(), "");
            }
            GspDcAgent.getInstance().dcLogin(HeSDKBuilder.getInstance().getLoginChannelName(), "login_channel_end", "success", "use cache", cacheUid, false , HeSDKBuilder.getInstance().getLogIndex());
        } else {
            final MobileLoginDialog dialog = new MobileLoginDialog(activity);
            dialog.setCancelable(false);
            dialog.setOnCancelClickListener(new MobileLoginDialog.onCancelClickListener() {
                @Override
                public void onCloseClick() {
                    HeLog.d(TAG + " loginByPhoneNum cancel");
                    dialog.cancel();
                    if (_listener != null) {
                        _listener.onLogin(2, null, "登录取消");
                    }
                    GspDcAgent.getInstance().dcLogin(HeSDKBuilder.getInstance().getLoginChannelName(), "login_channel_end", "failed", "user cancel", "", false , HeSDKBuilder.getInstance().getLogIndex());
                }
            });
            dialog.setOnConfirmclickListener(new MobileLoginDialog.onConfrimClickListener() {
                @Override
                public void onConfrimClick(String userInfoJson, String unionId) {
                    // Saved under "mobile", so the next loginByPhoneNum finds it, as long as the
                    // JSON carries a nonzero expireTime.
                    saveUserInfo(activity , "mobile" , userInfoJson);
                    getUser().setUnionid(unionId);
                    _listener.onLogin(1, getUser(), "");
                    dialog.cancel();
                    // 登录结束上报
                    GspDcAgent.getInstance().dcLogin(HeSDKBuilder.getInstance().getLoginChannelName(), "login_channel_end", "success", "", getUser().getChannelUid(), false , HeSDKBuilder.getInstance().getLogIndex());
                }
            });
            dialog.show();
        }
    }

    /**
     * 绑定账号
     */
    public void bindAccount(final Activity activity , final String channelName) {
        // Binding the channel that is already logged in is rejected before any report.
        if (channelName.equals(HeSDKBuilder.getInstance().getLoginChannelName())) {
            HeLog.d(TAG + "不能绑定当前登录的账号");
            _listener.onBindAccount(0 , "不可绑定当前登录账号" , "");
            return;
        }

        // 渠道登录
        GspDcAgent.getInstance().dcLogin(channelName, "login_channel_start", "", "", "",true , HeSDKBuilder.getInstance().getLogIndex());
        // Phone binding goes through the mobile login dialog; every other channel goes through its
        // adapter's login.
        if (channelName.equals("mobile")) {
            final MobileLoginDialog dialog = new MobileLoginDialog(activity);
            dialog.setCancelable(false);
            dialog.setOnCancelClickListener(new MobileLoginDialog.onCancelClickListener() {
                @Override
                public void onCloseClick() {
                    HeLog.d(TAG + " bindAccount cancel");
                    dialog.cancel();
                    _listener.onBindAccount(2 , "绑定取消" , "");
                    GspDcAgent.getInstance().dcLogin("mobile", "login_channel_end", "cancel", "", "",true , HeSDKBuilder.getInstance().getLogIndex());
                }
            });
            dialog.setOnConfirmclickListener(new MobileLoginDialog.onConfrimClickListener() {
                @Override
                public void onConfrimClick(String userInfoJson, String unionId) {
                    HeLog.d(TAG + " bindAccount success : " + unionId);
                    dialog.cancel();

                    try {
                        JSONObject jsonObject = new JSONObject(userInfoJson);
                        // The uid to bind comes from the dialog's user-info JSON, and the union id
                        // comes from the dialog directly.
                        String channelUid = jsonObject.optString("channelUid");
                        GspDcAgent.getInstance().dcLogin("mobile", "login_channel_end", "success", "", channelUid,true , HeSDKBuilder.getInstance().getLogIndex());
                        // channelName, here "mobile", is sent as the update type.
                        HeSDKAccountHelper.bindAccountForDP(activity , channelName , channelUid , unionId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        _listener.onBindAccount(0 , "绑定出现异常" , "");
                    }
                }
            });
            dialog.show();
        } else {
            final ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
            if (channelAdapter == null) {
                _listener.onBindAccount(0, "未找到到登录接口，请检查配置信息", "");
                return;
            }
            final AccountAdapterBase accountAdapter = channelAdapter.getAccountAdapter();
            // With no account adapter the listener is never called.
            if (accountAdapter != null) {
                // isChange is false because binding is never treated as a switch.
                accountAdapter.login(activity, false, channelName, new ChannelSDKLoginCallback() {
                    @Override
                    public void onLogin(String token, String uid, String extra) {
                        // For "wechat" the token is first exchanged with the user center, and the
                        // channelUid and channelToken from its response are used. Other channels
                        // pass the uid and token from the SDK straight on.
                        if (channelName.equals("wechat")) {
                            getUserInfoFromHei(activity, channelAdapter, uid, token, extra, channelName, new HeSDKNetCallback() {
                                @Override
                                public void onResult(ResultCode resultCode, String userInfoJson) {
                                    UIUtils.hideLoadingDialog(activity);
                                    // The result code is not checked; any non-empty body is
                                    // parsed.
                                    if (!TextUtils.isEmpty(userInfoJson)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(userInfoJson);
                                            String channelUid = jsonObject.optString("channelUid");
                                            String channelToken = jsonObject.optString("channelToken");
                                            getUserDetialInfoForBind(activity ,channelName , accountAdapter,channelUid , channelToken);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            _listener.onBindAccount(0 , "绑定出现异常" , "");
                                        }
                                    } else {
                                        _listener.onBindAccount(0 , "绑定出现异常" , "");
                                    }
                                }
                            });
                        }else {
                            getUserDetialInfoForBind(activity ,channelName , accountAdapter,uid , token);
                        }
                    }

                    // Switch and anti-addiction callbacks are ignored during binding.
                    @Override
                    public void onSwitch(String token, String uid, String extra) {

                    }

                    @Override
                    public void onFailed(int status, String msg) {
                        // Status 1 is a cancel (code 2); anything else is a failure (code 0), with
                        // the channel message appended.
                        if (status == 1) {
                            _listener.onBindAccount(2 , "绑定取消" , "");
                        } else {
                            _listener.onBindAccount(0 , "绑定失败" + msg , "");
                        }
                    }

                    @Override
                    public void onLimitNotify(AntiAddictInfo antiAddictInfo) {

                    }
                });
            }
        }
    }

    /**
     * Builds a bare UserInfo with only the channel uid and token and asks the adapter for details.
     * On success it binds with the detailed uid and union id; on failure the listener gets code 0.
     * The shared _user is not touched.
     */
    private void getUserDetialInfoForBind(final Activity activity ,final String channelName ,final  AccountAdapterBase accountAdapter ,String uid , String token) {
        UserInfo userInfo = new UserInfo();
        userInfo.setChannelUid(uid);
        userInfo.setChannelToken(token);

        // 渠道需要
        accountAdapter.getUserDetialInfo(activity, userInfo, new ChannelSDKUserDetialCallback() {
            @Override
            public void onSuccess(UserInfo user) {
                // 渠道登录
                GspDcAgent.getInstance().dcLogin(channelName, "login_channel_end", "success", "", user.getChannelUid(),true , HeSDKBuilder.getInstance().getLogIndex());
                HeSDKAccountHelper.bindAccountForDP(activity , channelName , user.getChannelUid(), user.getUnionid());
            }

            @Override
            public void onFailed(String message) {
                GspDcAgent.getInstance().dcLogin(channelName, "login_channel_end", "failed", message, "",true , HeSDKBuilder.getInstance().getLogIndex());
                _listener.onBindAccount(0 , "绑定失败，获取用户信息失败" , "");
            }
        });
    }

    /**
     * 用渠道登录信息向用户中心获取用户信息
     */
    private void getUserInfoFromHei(final Activity activity, final ChannelAdapterBase channelAdapter, String uid, String channelToken, String extra, String channelName, HeSDKNetCallback callback) {
        // channelAppId and extraParams are sent only when non-empty. The other five fields always
        // go out, even if empty.
        Parameter parameter = new Parameter();
        String channelAppId = channelAdapter.getAccountAdapter().getChannelAppId();
        if (!TextUtils.isEmpty(channelAppId)) {
            parameter.add("channelAppId", channelAppId);
        }
        if (!TextUtils.isEmpty(extra)) {
            parameter.add("extraParams", extra);
        }

        parameter.add("channelUid", uid);
        parameter.add("channelToken", channelToken);
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", channelName);
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());

        // The loading dialog shown here is hidden in each caller's result callback.
        UIUtils.showLoadingDialog(activity);
        // The callback gets the user center's answer; login then passes its data to saveUserInfo
        // as user-info JSON.
        HeSDKUserCenterHelper.getInstance().loginUserCenter(activity, parameter, callback);
    }

    /**
     * Merges a user-info JSON into the shared _user field by field. Only non-empty values
     * overwrite, so fields missing from data keep their earlier values. When expireTime is nonzero
     * it also records the uid as the last login and caches the expire time and the merged user
     * JSON; uid "u1" with channel "mobile" writes "he_login_u1_expireTime_mobile" and
     * "he_login_u1_userInfo_mobile". Malformed JSON is printed and ignored.
     */
    public boolean saveUserInfo(Context activity ,String channelName ,  String data) {
        HeLog.d(TAG + " saveUserInfo call ...");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String channelUid = jsonObject.optString("channelUid"); // 渠道ID
                String channelToken = jsonObject.optString("channelToken");
                String heiToken = jsonObject.optString("heiToken");
                String refreshToken = jsonObject.optString("refresh_token");
                String unionid = jsonObject.optString("unionid");
                String adult = jsonObject.optString("adult");
                String age = jsonObject.optString("age");
                String sign = jsonObject.optString("sign");
                long expireTime = jsonObject.optLong("expireTime");         // 过期时间

                // The login flag is set only when a channel uid is present. Data without one
                // leaves the flag as it was.
                if (!TextUtils.isEmpty(channelUid)) {
                    _user.setChannelUid(channelUid);
                    _user.setLogin(true);
                }
                if (!TextUtils.isEmpty(heiToken)) {
                    _user.setHeiToken(heiToken);
                }
                if (!TextUtils.isEmpty(channelToken)) {
                    _user.setChannelToken(channelToken);
                }
                if (!TextUtils.isEmpty(refreshToken)) {
                    _user.setRefresh_token(refreshToken);
                }
                if (!TextUtils.isEmpty(unionid)) {
                    _user.setUnionid(unionid);
                }
                if (!TextUtils.isEmpty(adult)) {
                    _user.setVerified(adult);
                }
                if (!TextUtils.isEmpty(age)) {
                    _user.setAge(age);
                }
                if (!TextUtils.isEmpty(sign)) {
                    _user.setSign(sign);
                }
                String loginChannelName = HeSDKBuilder.getInstance().getLoginChannelName();
                // from is set to the builder's login channel name, not the channelName argument
                // used in the cache keys.
                _user.setFrom(loginChannelName);

                // A zero expireTime, whether missing or explicit, caches nothing, and earlier
                // cache entries stay as they were.
                if (expireTime != 0) {
                    HeSDKBuilder.getInstance().setExpireTime("" +expireTime);
                    HeSharedPreferences.put(activity , "he_login_channelUid" , channelUid);
                    HeSharedPreferences.put(activity , "he_login_" + channelUid + "_expireTime_" + channelName , expireTime);
                    // Stores _user after the merge, so the cached JSON also holds fields that
                    // earlier calls set.
                    HeSharedPreferences.put(activity , "he_login_" + channelUid + "_userInfo_" + channelName , _user.toJson());
                    HeLog.d(TAG + " 当前登录过期时间为 ： " + expireTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 上报游戏数据 ,  玩家进入退出上报
     */
    public void updateGameDate(final Activity activity , String action) {
        // Three gates run in order: the builder's login flag set by submitUser, the CN server
        // node, and whether HeAntiAddict allows reporting for this channel.
        if (!HeSDKBuilder.getInstance().isLogin()) {
            HeLog.d(TAG + "当前用户未登录时调用上报");
            return;
        }
        if (HeSDKBuilder.getInstance().getDCServerNode() != DcServerNode.CN) {
            HeLog.d(TAG + "非国服不上报用户行为");
            return;
        }
        if (!HeAntiAddict.upGameInfo(HeSDKBuilder.getInstance().getChannelName())) {
            HeLog.d(TAG + "当前渠道不上报用户上下线行为");
            return;
        }
        Parameter para = new Parameter();
        para.put("appId" , HeSDKBuilder.getInstance().getAppId());
        para.put("userId" , HeSDKBuilder.getInstance().getUserId());
        para.put("action" , action);
        para.put("udid" , UDIDUtils.getAndroidId(activity));
        // The timestamp is sent in whole seconds: 5999 ms becomes "5".
        para.put("opTime" , "" +(System.currentTimeMillis() / 1000));
        HeLog.d(TAG + "userActionCollect " + para.toString());
        // Nothing is returned or called back; the report is handed to the user center helper.
        HeSDKUserCenterHelper.getInstance().updateGameDate(activity , para);
    }

    /**
     * 获取当前登录的用户
     *
     * @return User 当前登录用户
     */
    public UserInfo getUser() {
        // Keeps the result non-null for callers, because detail callbacks store whatever user
        // object the adapter returns in _user.
        if (_user == null) {
            HeLog.w("HeSDKAccountHelper , error >>>>> getUser = null, create newUser !!!!!");
            _user = new UserInfo();
        }
        return _user;
    }
}
