/*
 * Signs a player in to Google Play Games, hands the outcome to a shared login callback, and later
 * reads the player's profile for the SDK. login checks Google Play services, reads the web client
 * ID resource, builds options that ask for an ID token and email, and tries a silent sign-in
 * first. A successful silent attempt goes to handleSignInResult; a failed one launches the sign-in
 * screen with RC_SIGN_IN, whose result only arrives if the host activity passes it to
 * onActivityResult. Both paths store the signed-in account in a field that getUserDetialInfo later
 * uses to query the current player.
 */
package com.misarel.hei.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.callback.ChannelSDKUserDetialCallback;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.pay.PayAdapterGooglePlay;

/**
 * 基于GooglePlay SDK 事件接入登入与支付
 */
public class AccountAdapterGooglePlay extends AccountAdapterBase {

    /**
     * Static so that onActivityResult, which arrives through a separate call, can still reach the
     * callback given to login; each login call replaces the previous one.
     */
    public static ChannelSDKLoginCallback loginCallback;

    /**
     * Kept so logout can rebuild the client from the same options.
     */
    private GoogleSignInOptions signInOptions;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * The signed-in Google account.
     */
    private GoogleSignInAccount account;

    /**
     * Request code for the sign-in screen; onActivityResult acts only on this code.
     */
    public static final int RC_SIGN_IN = 2001;
    /**
     * Passed to the Play services error dialog; this class does not handle a result for it.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 2004;


    /**
     * Set when the silent sign-in task succeeds; getUserDetialInfo uses it to allow one retry
     * through the sign-in screen and clears it.
     */
    private boolean silentSignIn = false;

    /**
     * Check if the device supports Google Play Services.  It's best practice to check first rather than handling
     * this as an error case.
     *
     * @return whether the device supports Google Play Services
     */
    private boolean checkPlayServices(Activity activity) {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(
                activity);
        // Any code other than SUCCESS counts as unavailable; the dialog appears only for errors
        // the user can resolve, otherwise false is returned with nothing shown.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * 是否已经登陆。
     */
    @Override
    public boolean isLoggin(Context activity) {
        // True whenever Google Sign-In has any cached account on the device, even if login in this
        // class never ran.
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        return googleSignInAccount != null;
    }

    /**
     * Always returns false, including on success; the real outcome reaches the callback
     * asynchronously. The callback is dereferenced without a null check, so it must be non-null.
     */
    @Override
    public boolean login(final Activity activity, boolean isSilent, String extra,
                         ChannelSDKLoginCallback callback) {
        loginCallback = callback;
        if (!checkPlayServices(activity)) {
            HeLog.e(" Google,  need update GoogleService  ");
            String errorMsg = "Google Play Service is Invailed";
            loginCallback.onFailed(0, errorMsg);
            return false;
        }

        // An empty or missing server_client_id resource fails here, before any client is built,
        // because the ID token request needs it.
        String webClientId = RR.stringTo(activity, "server_client_id");
        if (TextUtils.isEmpty(webClientId)) {
            loginCallback.onFailed(0, "WEB Application OAuth 2.0 客户端 ID 未配置");
            return false;
        }
        HeLog.d("Google,  call login  " + webClientId);

        // Request an ID token and the email address on top of the default games sign-in.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestIdToken(webClientId).requestEmail().build();

        // Build a GoogleSignInClient with the options specified by signInOptions.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, signInOptions);

        // Silent sign-in comes first so a player with valid cached credentials sees no UI.
        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
        // Passing the activity scopes the listener to it, so the result is not delivered once that
        // activity stops.
        task.addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    silentSignIn = true;
                    handleSignInResult(activity, task);
                } else {
                    // need to sign-in explicitly using via UI,create a sign-in intent using the getSignInIntent() method
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    // The result comes back through the host activity's onActivityResult, which
                    // must forward it to this class's onActivityResult for the callback to fire.
                    activity.startActivityForResult(signInIntent, RC_SIGN_IN);
                    HeLog.i("Google silentSignIn  failed, need to sign-in explicitly using via UI");
                }
            }
        });

        return false;
    }

    /**
     * Always returns false; the outcome goes to the callback as (1, 0, "").
     */
    @Override
    public boolean logout(final Activity activity, final ChannelSDKCallback callback) {
        HeLog.d("Google logout");
        // login sets both fields together, so if login never ran both are null and the next check
        // reports right away.
        if (mGoogleSignInClient == null && signInOptions != null) {
            // Rebuild the client from the stored options
            mGoogleSignInClient = GoogleSignIn.getClient(activity, signInOptions);
        }
        if (mGoogleSignInClient == null) {
            callback.onResult(1, 0, "");
        } else {
            mGoogleSignInClient.signOut().addOnCompleteListener(activity,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The task's outcome is not inspected; completion of any kind reports
                            // (1, 0, "").
                            HeLog.d("Google logout success");
                            callback.onResult(1, 0, "");
                        }
                    });
        }
        return false;
    }
    /**
     * Ignores every request code except RC_SIGN_IN, and does nothing when no login has set a
     * callback. It reads the intent as a GoogleSignInResult first and, if that is not a success,
     * tries again through the sign-in task API before reporting a failure.
     */
    public void onActivityResult(Activity activity, final int requestCode, int resultCode, Intent data){
        HeLog.d("Google onActivityResult" + "  requestCode = "
                + requestCode + "   resultCode = " + resultCode);

        if (requestCode == RC_SIGN_IN && loginCallback != null) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                account = result.getSignInAccount();
                //没有获取 IdToken 不能登陆到游戏中
                if (TextUtils.isEmpty(account.getIdToken())) {
                    HeLog.d("Google onActivityResult Login failed");
                    loginCallback.onFailed(0, "getSignInResultFromIntent" + " token null");
                } else {
                    HeLog.d("Google onActivityResult Login " + account.getAccount().toString());
                    loginCallback
                            .onLogin(account.getIdToken(), account.getId(),
                                    "{\"channelAccount\": \"" + account.getEmail() + "\"}");
                    // The pay connection starts only here and in the fallback branch, and only if
                    // it is not already up; the silent sign-in path does not start it.
                    if (!PayAdapterGooglePlay.initPaySuccess) {
                        PayAdapterGooglePlay.startConnection(activity);
                    }
                }
            } else {
                // GooglePlay登录失败
                String badResult = "Google onActivityResult Login" + "  result.isSuccess(): failed.";
                HeLog.e(badResult + "  getSignInResultFromIntent" + " code: " + result.getStatus()
                        .getStatusCode() + " msg: " + result.getStatus().getStatusMessage());
                // Fall back to reading the account from the sign-in task
                Task<GoogleSignInAccount> getTask =
                        GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult throws ApiException when the task failed, which leads to the catch
                    // below.
                    account = getTask.getResult(ApiException.class);
                    if (TextUtils.isEmpty(account.getIdToken())) {
                        HeLog.d("Google onActivityResult Login failed");
                        loginCallback
                                .onFailed(0, "getSignedInAccountFromIntent" + " token null");
                    } else {
                        HeLog.d(
                                "Google onActivityResult Login " + account.getAccount().toString());
                        loginCallback.onLogin(account.getIdToken(), account.getId(),
                                "{\"channelAccount\": \"" + account.getEmail() + "\"}");
                        if (!PayAdapterGooglePlay.initPaySuccess) {
                            PayAdapterGooglePlay.startConnection(activity);
                        }
                    }
                } catch (ApiException e) {
                    HeLog.e("Google onActivityResult Login failed." + " "
                            + "getSignedInAccountFromIntent" + " ： " + e
                            .getMessage());
                    loginCallback.onFailed(0, "Google login" + " Failed" + " code: " + e
                            .getStatusCode() + " msg: " + e.getMessage());
                }

            }
        }

    }
    /**
     * Called only from login's listener after the silent task succeeded. It stores the account
     * before checking the token, so getUserDetialInfo can use it even when login goes on to the
     * sign-in screen.
     */
    private void handleSignInResult(Activity activity, @NonNull Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount signInAccount = completedTask.getResult(ApiException.class);

            account = signInAccount;
            String idToken = signInAccount.getIdToken();
            HeLog.d("Google  silentSignIn idToken : " + (TextUtils.isEmpty(idToken) ? "empty" : "present"));
            HeLog.d("Google silentSignIn result getId: " + signInAccount.getId());
            HeLog.d("Google silentSignIn result getDisplayName: " + signInAccount.getDisplayName());
            // With no callback the account is still stored, but nothing is reported and no sign-in
            // screen opens.
            if (loginCallback != null) {
                //没有获取 IdToken 不能登陆到游戏中
                if (TextUtils.isEmpty(idToken) || signInAccount.isExpired()) {
                    HeLog.d("Google silentSignIn getIdToken null");
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    activity.startActivityForResult(signInIntent, RC_SIGN_IN);
                } else {
                    HeLog.d("Google silentSignIn Login " + signInAccount.getAccount().toString());
                    loginCallback
                            .onLogin(signInAccount.getIdToken(), signInAccount.getId(),
                                    "{\"channelAccount\": \"" + signInAccount.getEmail() + "\"}");
                }
            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            e.printStackTrace();
            HeLog.e("Google 登录失败...." + e.getMessage());
            if (loginCallback != null) {
                loginCallback.onFailed(0, "Google silentSignIn failed：" + e.getMessage());
            }
        }
    }

    /**
     * 获取用户详细信息：channelUid、channelUserName、头像地址。
     */
    @Override
    public void getUserDetialInfo(final Activity activity, final UserInfo user,
                                  final ChannelSDKUserDetialCallback callback) {
        // account is set only by a sign-in path in this class, so calling this before login
        // finishes fails at once.
        if (account == null) {
            callback.onFailed("There was a problem getting account!");
        } else {
            Games.getPlayersClient(activity, account).getCurrentPlayer()
                    .addOnSuccessListener(new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            // null when the player has no icon image.
                            Uri icon = player.getIconImageUri();
                            HeLog.d("Google getCurrentPlayer getIconImageUri : " + (icon == null ? null : icon.getPath()));
                            HeLog.d("Google getCurrentPlayer getIconImageUri : " + icon);
                            HeLog.d("Google getCurrentPlayer getIconImageUri : " + player
                                    .getIconImageUrl());
                            // Fills the caller's UserInfo in place with the display name, player
                            // ID and icon URL, then returns that same object.
                            user.setChannelUserName(player.getDisplayName());
                            user.setChannelUid(player.getPlayerId());
                            user.setHeadimgurl(player.getIconImageUrl());
                            callback.onSuccess(user);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // After a silent sign-in the first failure reopens the sign-in screen and
                    // clears the flag, so a second failure reaches the callback. In the retry
                    // branch this callback is not called; the new result goes to the login
                    // callback instead.
                    if (silentSignIn) {
                        silentSignIn = false;
                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
                        HeLog.e("Google", "Google silentSignIn  failed, need to sign-in explicitly using via UI", e);
                    } else {
                        callback.onFailed("There was a problem getting the player id!");
                    }
                }
            });
        }
    }

    /**
     * 是否需要获取用户详细信息。
     */
    @Override
    public boolean needGetDetialInfo() {
        return true;
    }
}
