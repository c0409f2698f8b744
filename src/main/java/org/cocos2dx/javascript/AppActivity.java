/*
 * Connects a Cocos2d-x JavaScript game to native Android services: an SdkClient for login,
 * payment, sharing, permissions, events and a community page, plus LINE login, Google Mobile Ads
 * (rewarded, banner and interstitial) and device helpers such as the device id, picture saving and
 * checks for installed apps. Most public static methods put their arguments into a Message, using
 * a Bundle where there are any, and send it to the static mHandler. Its handleMessage carries out
 * each request on the thread that created it in onCreate. Results come back later from the
 * handler, the SdkCallback, ad listeners or onActivityResult. Each result is posted to the GL
 * thread and delivered by evaluating a call to a named function on window. onCreate must have run
 * as the task root before any static request, because it sets mHandler, mContext, activity and
 * mSdkClient.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.permissions.Permission;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.common.SdkCallback;
import com.misarel.hei.common.SdkClient;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every lifecycle override below calls through to HeSDKActivity via super. The handler works on
 * instance state held here (mSdkClient, the ad objects, isInLineShare), and the static fields let
 * the static entry points reach the running instance.
 */
public class AppActivity extends HeSDKActivity {
    /**
     * Channel id passed to LineLoginApi.getLoginIntent when the LINE_LOGIN message is handled.
     */
    private static final String LINE_CHANNEL_ID = "YOUR_LINE_CHANNEL_ID";
    //Google play ad
    private static final String AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";

    /**
     * Message.what codes, each matched by exactly one case in LineHandler.handleMessage. The
     * exception is LINE_LOGIN_REQUEST_CODE (2), which has no case and serves only as the request
     * code shared by startActivityForResult and onActivityResult. Values must stay distinct, or
     * the switch would not compile.
     */
    private static final int LINE_LOGIN = 1;
    private static final int LINE_LOGIN_REQUEST_CODE = 2;
    private static final int REQUEST_UDID = 3;
    private static final int REQUEST_SHARE = 4;
    private static final int REQUEST_PERMISSION = 5;
    private static final int GOOGLEPLAY_LOGIN = 6;
    private static final int PURCHASE = 7;
    private static final int SETGAMEUSER = 8;
    private static final int REWARDED_AD = 9;
    private static final int BANNER_AD = 10;
    private static final int BANNER_AD_CLOSE = 11;
    private static final int INTERSTITIAL_AD = 12;
    private static final int SAVE_PIC = 13;
    private static final int CHECK_TWITTER = 14;
    private static final int CHECK_FACEBOOK = 15;
    private static final int LOGOUT = 16;
    private static final int REQUEST_SD_PATH = 17;
    private static final int REQUEST_DC = 18;
    private static final int REQUEST_PRODUCT_INFO = 19;
    private static final int REQUEST_COMMUNITY = 20;
    private static final int GET_VERSION_NAME = 21;
    private static final int LOAD_SHARE_IMAGE = 22;
    private static final String TAG = "AppActivity";
    private static final int GAME_OVER_REWARD = 1;
    private static final long COUNTER_TIME = 10;

    /**
     * Static so the static entry points can post to it. It is assigned only in onCreate after the
     * task-root check, so until then, or when that check fails, every sendMessage below finds it
     * null.
     */
    private static Handler mHandler;
    /**
     * Built in onCreate with sdkCallback, which receives the login, permission, pay, product and
     * share results of calls made through this client.
     */
    private SdkClient mSdkClient = null;
    private boolean isLoading;
    /**
     * Replaced by loadRewardedAd whenever it is null or not yet loaded. The REWARDED_AD case shows
     * it only when isLoaded is true.
     */
    private RewardedAd rewardedAd;
    /**
     * Request reused for banner loads. It is built in onCreate and built again whenever the
     * BANNER_AD case recreates the view.
     */
    private AdRequest adRequest;
    /**
     * Banner view. BANNER_AD_CLOSE destroys it and sets it to null, which makes the next BANNER_AD
     * build a fresh one.
     */
    private AdView adView;
    /**
     * Created and first loaded in onCreate. Its listener starts a new load after each close, so a
     * later INTERSTITIAL_AD can show again.
     */
    private InterstitialAd mInterstitialAd;


    /**
     * Both refer to this activity once onCreate passes the task-root check. Handler cases,
     * saveFile and the two app-check methods use them as their context.
     */
    static Activity activity;
    static Context mContext;
    private static String mCoin = "";
    /**
     * Written by requestDC on the caller's thread and read by the REQUEST_DC case on the handler's
     * thread. It is one plain static field shared by both.
     */
    private static String mLevel = "";
    /**
     * While true, the next onResume, or an onActivityResult with any request code other than
     * LINE_LOGIN_REQUEST_CODE, sends requestShareCb to JS and clears the flag, so the callback
     * fires once per share.
     */
    private boolean isInLineShare = false;

    /**
     * Carries out every request posted by the static entry points. onCreate creates it on the UI
     * thread with the no-argument Handler constructor, which binds it to that thread's Looper, so
     * handleMessage runs there. Replies go back by posting to the GL thread with
     * Cocos2dxHelper.runOnGLThread and evaluating a call on window.
     */
    private class LineHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "" + msg.what);
            switch (msg.what) {
                case LINE_LOGIN:
                    // runOnUiThread runs this at once because handleMessage is already on the UI
                    // thread. Only the PROFILE scope is requested, and the login screen reports
                    // back through onActivityResult with LINE_LOGIN_REQUEST_CODE.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent loginIntent = LineLoginApi.getLoginIntent(
                                    mContext,
                                    LINE_CHANNEL_ID,
                                    new LineAuthenticationParams.Builder()
                                            .scopes(Arrays.asList(Scope.PROFILE))
                                            .build());
                            Log.d(TAG, "startActivityForResult");
                            startActivityForResult(loginIntent, LINE_LOGIN_REQUEST_CODE);
                        }
                    });
                    break;
                case REQUEST_UDID:
                    // Both the ANDROID_ID lookup and the reply run on the GL thread, not the UI
                    // thread.
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            String udid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                            // Fall back to a timestamp-based id when ANDROID_ID is missing or the known shared value
                            if (udid == null || udid.isEmpty() || "9774d56d682e549c".equals(udid)) {
                                // The fallback is never stored, so every call that takes this
                                // branch yields a new id. For example, a time of 1000 ms and a
                                // draw of 42 give "1000-42". nextInt(10000) ranges from 0 to 9999.
                                long timeStamp = System.currentTimeMillis();
                                int random = new Random().nextInt(10000);

                                udid = timeStamp + "-" + random;
                            }

                            Log.d(TAG, "udid:" + udid);
                            // JS receives the id as a single string argument to getUDIDSuccess.
                            Cocos2dxJavascriptJavaBridge
                                    .evalString(String.format("window['getUDIDSuccess'](\"%s\");", udid));
                        }
                    });
                    break;
                case REQUEST_SHARE:
                    // requestShare puts the type in msg.obj and the three texts in the Bundle.
                    // typeStr must not be null, because equals is called on it next.
                    final String typeStr = (String) msg.obj;
                    final Bundle shareBundle = msg.getData();
                    JSONObject shareOptions = new JSONObject();
                    String shareType = "";
                    // A type of "line" is handed to the SDK as "Facebook". Any other type, for
                    // example "twitter", passes through unchanged.
                    if (typeStr.equals("line")) {
                        shareType = "Facebook";
                    } else {
                        shareType = typeStr;
                    }
                    // A JSONException only skips the fields not yet put, and share is still called
                    // with whatever the object holds.
                    try {
                        shareOptions.put("shareTitle", shareBundle.getString("title"));
                        shareOptions.put("shareContent", shareBundle.getString("content"));
                        shareOptions.put("shareType", shareType);
                        shareOptions.put("imgPath", shareBundle.getString("imgPath"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The outcome returns through sdkCallback.onShareResult, which calls
                    // requestShareCb.
                    mSdkClient.share(shareOptions.toString());
                    break;
                case REQUEST_PERMISSION:
                    // If storage permission is already held, JS gets the number 1 at once.
                    // Otherwise the result arrives later in onRequestPermissionResult, once
                    // requestPermissions completes.
                    if (mSdkClient.hasPermissions(Permission.Group.STORAGE)) {
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("window['checkPermissionCb'](1);");
                            }
                        });

                    } else {
                        mSdkClient.requestPermissions(Permission.Group.STORAGE);
                    }
                    break;
                case GOOGLEPLAY_LOGIN:
                    // The outcome arrives in sdkCallback.onLogin as gpLoginSuccess or
                    // gpLoginCancel.
                    mSdkClient.login("googleplay");
                    break;
                case PURCHASE:
                    Bundle request = msg.getData();
                    JSONObject purchaseOptions = new JSONObject();
                    // callPay sits inside the try. If building the options throws, no payment
                    // starts and JS never receives purchaseCb.
                    try {
                        purchaseOptions.put("goodsId", request.getString("goodsId"));
                        purchaseOptions.put("price", request.getString("price"));
                        purchaseOptions.put("name", request.getString("name"));
                        purchaseOptions.put("desc", request.getString("desc"));
                        purchaseOptions.put("channelName", request.getString("channelName"));
                        purchaseOptions.put("developerPayload", request.getString("developerPayload"));
                        mSdkClient.callPay(purchaseOptions.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SETGAMEUSER:
                    Bundle userRequest = msg.getData();
                    String userId = userRequest.getString("userId");
                    String userName = userRequest.getString("userName");
                    Log.d(TAG, "userId=" + userId);
                    Log.d(TAG, "userName=" + userName);
                    JSONObject userReqOptions = new JSONObject();
                    try {
                        // Only userID and userName come from the caller. The creation time, level,
                        // zone id, zone name and type are fixed values.
                        userReqOptions.put("userID", userId);
                        userReqOptions.put("userName", userName);
                        userReqOptions.put("roleCTime", "1111");
                        userReqOptions.put("level", "111");
                        userReqOptions.put("gameZoneId", "0");
                        userReqOptions.put("gameZoneName", "mmmm");
                        userReqOptions.put("type", "enterServer");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Called even if building the JSON stopped part way. No result of this call is
                    // forwarded to JS.
                    mSdkClient.submitRoleData(userReqOptions.toString());
                    break;
                case REWARDED_AD:
                    // When no ad is ready, JS gets rewardedAdFailedToShow at once and no new load
                    // is started here.
                    if (rewardedAd.isLoaded()) {
                        Log.d(TAG, "rewardedAd isLoaded");
                        // Relays each ad event to its own window function on the GL thread. The
                        // RewardItem is not passed on, so JS only learns that a reward was earned,
                        // not its type or amount.
                        RewardedAdCallback adCallback = new RewardedAdCallback() {
                            @Override
                            public void onRewardedAdOpened() {
                                Log.d(TAG, "onRewardedAdOpened");
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString(String.format("window['rewardedAdOpened']();"));
                                    }

                                });

                            }

                            @Override
                            public void onRewardedAdClosed() {
                                Log.d(TAG, "onRewardedAdClosed");
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString(String.format("window['rewardedAdClosed']();"));
                                    }
                                });
                                loadRewardedAd();
                                // Preload a new video.
                            }

                            @Override
                            public void onUserEarnedReward(RewardItem rewardItem) {
                                Log.d(TAG, "onUserEarnedReward");
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString(String.format("window['userEarnedReward']();"));
                                    }
                                });
                            }

                            @Override
                            public void onRewardedAdFailedToShow(AdError adError) {
                                Log.d(TAG, "onRewardedAdFailedToShow");
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString(String.format("window['rewardedAdFailedToShow']();"));
                                    }
                                });
                            }
                        };
                        // Shown on the static activity reference set in onCreate.
                        rewardedAd.show(activity, adCallback);
                    } else {
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(String.format("window['rewardedAdFailedToShow']();"));
                            }
                        });
                    }
                    break;
                case BANNER_AD:
                    Log.d(TAG, "BANNER_AD");
                    // After BANNER_AD_CLOSE the view is null, so a new view and request are built
                    // here. This rebuilt banner uses the unit id set just below, not the one
                    // chosen in onCreate.
                    if (adView == null) {
                        Log.d(TAG, "BANNER_AD adView == null");
                        adRequest = new AdRequest.Builder().build();

                        adView = new AdView(mContext);
                        adView.setAdSize(AdSize.BANNER);
                        adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
                    }
                    // Every BANNER_AD reloads the ad, even when the banner is already on screen.
                    adView.loadAd(adRequest);
                    // Attaching only when the view has no parent keeps repeated show calls from
                    // adding it twice. It sits at the bottom centre, over the GL view.
                    if (adView.getParent() == null) {
                        addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                    }
                    break;
                case BANNER_AD_CLOSE:
                    Log.d(TAG, "BANNER_AD_CLOSE");
                    // Removing, destroying and nulling the view together let BANNER_AD start from
                    // scratch. Closing when no banner exists does nothing.
                    if (adView != null) {
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        adView.destroy();
                        adView = null;
                    }
                    break;
                case INTERSTITIAL_AD:
                    Log.d(TAG, "mInterstitialAd");
                    // When the interstitial is not ready, the only effect is a log line, and JS
                    // gets no callback.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                    break;
                case SAVE_PIC:
                    Bundle savePictRequest = msg.getData();

                    final String path = savePictRequest.getString("path");
                    String name = savePictRequest.getString("name");

                    // new File needs a non-null path. A file that does not exist is reported to JS
                    // as "0" without touching the media store.
                    File picFile = new File(path);
                    if (!picFile.exists()) {
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // %d sits inside double quotes, so JS receives the string "0" or
                                // "1", not a number.
                                Cocos2dxJavascriptJavaBridge
                                        .evalString(String.format("window['requestSavePicCb'](\"%d\");", 0));
                            }
                        });
                    } else {
                        // insertImage throws FileNotFoundException when it cannot open the file,
                        // and returns null when it cannot store it; both are reported as "0".
                        // Success reports "1".
                        try {
                            // Inserts a copy into the media store, using name as both the title
                            // and the description.
                            if (MediaStore.Images.Media.insertImage(mContext.getContentResolver(), path, name, name) == null) {
                                throw new FileNotFoundException("insertImage failed: " + path);
                            }
                            // Also asks the media scanner to index the original file path.
                            Uri uri = Uri.fromFile(picFile);
                            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge
                                            .evalString(String.format("window['requestSavePicCb'](\"%d\");", 1));
                                }
                            });
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge
                                            .evalString(String.format("window['requestSavePicCb'](\"%d\");", 0));
                                }
                            });
                        }
                    }
                    break;
                case CHECK_TWITTER:
                    Bundle checkTwitterDatas = msg.getData();
                    // The value was decided in requestCheckTwitter before posting: 1 if the
                    // package was found, otherwise 0. Like the picture callback, JS receives it as
                    // a quoted string.
                    final int check = checkTwitterDatas.getInt("check");

                    Log.d(TAG, "Twitter:" + check);

                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge
                                    .evalString(String.format("window['requestCheckTwitterCb'](\"%d\");", check));
                        }
                    });

                    break;
                case CHECK_FACEBOOK:
                    Bundle checkFacebookDatas = msg.getData();
                    // Set by requestCheckFacebook in the same way, and also delivered to JS as a
                    // quoted string.
                    final int checkFacebook = checkFacebookDatas.getInt("check");

                    Log.d(TAG, "Facebook:" + checkFacebook);

                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge
                                    .evalString(String.format("window['requestCheckFacebookCb'](\"%d\");",
                                            checkFacebook));
                        }
                    });

                    break;
                case LOGOUT:
                    // The outcome arrives in sdkCallback.onLogout, which only logs it.
                    mSdkClient.logout();
                    break;
                case REQUEST_SD_PATH:
                    // Absolute path of the shared external storage root. It is read on the handler
                    // thread, then sent to JS as a string.
                    final String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge
                                    .evalString(String.format("window['requestSDPathCb'](\"%s\");", sdPath));
                        }
                    });
                    break;
                case REQUEST_DC:
                    // mContext is this activity, set in onCreate, so the cast below holds. The dc
                    // call runs immediately because this handler is already on the UI thread.
                    // The level given to requestDC goes with the event as the player's level.
                    HeSDKBuilder.getInstance().setLevel(mLevel);
                    Bundle dcRequest = msg.getData();
                    final String acType = dcRequest.getString("ac_type");
                    final String extra = dcRequest.getString("extra");

                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSdkClient.dc(acType,extra);
                        }
                    });

                    break;
                case REQUEST_PRODUCT_INFO:
                    // The list returns through onQueryAllProducts and reaches
                    // requestProductInfoCb.
                    mSdkClient.requestAllProductInfo();
                    break;
                case REQUEST_COMMUNITY:
                    Bundle requestBundle = msg.getData();
                    // Bundle.getInt gives 0 when a key is absent, and getString gives null.
                    int gold = requestBundle.getInt("gold");
                    int silver = requestBundle.getInt("silver");
                    String avatarUrl = requestBundle.getString("avatarUrl");
                    String roleid = requestBundle.getString("roleid");

                    JSONObject communityOptions = new JSONObject();
                    try {
                        communityOptions.put("gold", gold);
                        communityOptions.put("silver", silver);
                        communityOptions.put("roleavatar", avatarUrl);
                        communityOptions.put("roleid", roleid);
                        // All other community fields are constants. Of the three feature switches,
                        // only customer service is turned on.
                        communityOptions.put("rolesid", "0");
                        communityOptions.put("vip", "0");
                        communityOptions.put("ext", "");
                        communityOptions.put("uver", "0");
                        communityOptions.put("useCommunity", false);
                        communityOptions.put("useCustomerService", true);
                        communityOptions.put("useRaiders", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mSdkClient.showCommunity(communityOptions.toString());

                    break;
                case GET_VERSION_NAME:
                    // versionName comes from this app's own PackageInfo. If the lookup throws
                    // NameNotFoundException, JS gets no getVersionNameSucc call.
                    PackageManager pm = Cocos2dxActivity.getContext().getPackageManager();
                    PackageInfo packInfo = null;
                    try {
                        packInfo = pm.getPackageInfo(Cocos2dxActivity.getContext().getPackageName(), 0);
                        final String versionName = packInfo.versionName;
                        Log.d(TAG, "handleMessage: 111111111111111 " + versionName);
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge
                                        .evalString(String.format("window['getVersionNameSucc'](\"%s\");", versionName));
                            }
                        });
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case LOAD_SHARE_IMAGE:
                    Bundle bundle = msg.getData();
                    final String imgUrl = bundle.getString("imgUrl");
                    // The download runs off the main thread. getBitmap returns null on any failure.
                    // In that case nothing is saved, and in both cases JS gets no callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the image ends up in the cache directory as imgurl.jpg,
                            // replacing any earlier one.
                            Bitmap bitmap = getBitmap(imgUrl);
                            if (bitmap != null) {
                                saveFile(bitmap);
                            }
                        }
                    }).start();
                default:
                    break;
            }
        }
    }

    /**
     * Every callback that forwards to JS posts to the GL thread first. String arguments go through
     * jsString, so quotes, backslashes and line breaks in SDK data stay inside the JS string
     * literal.
     */
    private SdkCallback sdkCallback = new SdkCallback() {

        @Override
        public void onLogin(int code, String message, final String userInfo) {
            Log.d(TAG, "onLogin code=" + code);
            Log.d(TAG, "onLogin message=" + message);
            Log.d(TAG, "onLogin userinfo=" + userInfo);
            // Code 1 is the only success. Any other code, errors included, reaches JS as
            // gpLoginCancel. userInfo is passed through jsString, so JS receives it as a string,
            // not a parsed object.
            if (code == 1) {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge
                                .evalString(String.format("window['gpLoginSuccess'](%s);", jsString(userInfo)));
                    }
                });
            } else {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge
                                .evalString(String.format("window['gpLoginCancel']();"));
                    }
                });
            }
        }

        @Override
        public void onLogout(int code) {
            // The logout result is only logged and is never passed to JS.
            Log.d(TAG, "onLogout:" + code);
        }

        // Account switch, exit, bind, missed-order, purchase-history, verification, notification,
        // limit and download callbacks are all empty, so those SDK events never reach JS through
        // this callback.
        @Override
        public void onSwitchAccount(int code, String message, String userInfo) {

        }

        @Override
        public void onExit(int code, boolean exit) {

        }

        @Override
        public void onBindAccount(int code, String message, String bindOpenId) {

        }

        @Override
        public void onRequestPermissionResult(final int code, String granted) {
            Log.d(TAG, "onRequestPermissionResult code:" + code + ",granted" + granted);

            // The code is formatted inside single quotes, so JS receives it as a string. The
            // already-granted path in REQUEST_PERMISSION sends the number 1 instead.
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge
                            .evalString(String.format("window['checkPermissionCb']('%d');", code));
                }
            });
        }

        @Override
        public void onPayResult(final int code, int errorCode, final String orderId, final String message, final String paymentExtend) {
            Log.w(TAG, "onPayResult code=" + code);
            Log.w(TAG, "onPayResult orderId=" + orderId);
            Log.w(TAG, "onPayResult message=" + message);
            Log.w(TAG, "onPayResult errorCode=" + errorCode);
            Log.w(TAG, "onPayResult paymentExtend=" + paymentExtend);

            // code goes as a bare number and the three strings go through jsString; errorCode is
            // only logged. For example, code 1, orderId A1, message ok and a null paymentExtend
            // give purchaseCb(1,"A1","ok","null").
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge
                            .evalString(String.format("window['purchaseCb'](%d,%s,%s,%s);", code, jsString(orderId), jsString(message), jsString(paymentExtend)));
                }
            });
        }

        @Override
        public void onQueryMissOrder(int code, String orders) {

        }

        @Override
        public void onQueryPurchaseHistory(int code, String orders) {

        }

        @Override
        public void onQueryAllProducts(int code, final String productInfos) {
            // code is ignored. productInfos reaches JS as a string literal, so JS must parse it if
            // it needs an object.
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge
                            .evalString(String.format("window['requestProductInfoCb'](%s);", jsString(productInfos)));
                }
            });
        }

        @Override
        public void onVerifiedResult(boolean isVerified, int adult, int age) {

        }

        @Override
        public void onNotificationResult(String message) {

        }

        @Override
        public void onShareResult(int state, String message) {
            Log.d(TAG, "onShareResult state:" + state + ",message" + message);

            // state and message are only logged. JS gets requestShareCb with no arguments on
            // success and failure alike.
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge
                            .evalString(String.format("window['requestShareCb']();"));
                }
            });
        }

        @Override
        public void onLimitNotify(String message) {

        }

        @Override
        public void onDownloadResult(int state, int progress) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, it returns right after super.onCreate.
        // mHandler, mContext, activity, mSdkClient and every ad object are then left unset.
        if (!isTaskRoot()) {
            return;
        }
        // The statics are set before the handler and SDK client exist, because handler cases and
        // the static check methods read mContext and activity.
        mContext = this;
        activity = this;
        // Created here on the UI thread, so every message case runs on the main Looper.
        mHandler = new LineHandler();
        // sdkCallback is already set, because field initialisers run before onCreate, so the
        // client gets a non-null callback.
        mSdkClient = new SdkClient(this, sdkCallback);
        SdkClient.initDc("");
        SdkClient.setConsent(true);

        // Initialisation finishes asynchronously and its listener only logs. The ad loads below
        // start without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "MobileAds onInitializationComplete " + initializationStatus.toString());
            }
        });
        // Preloads the first rewarded ad so that a later showRewardedVideo has one ready.
        loadRewardedAd();

        // The banner is created here, but it is not loaded or attached until a BANNER_AD message
        // arrives.
        adRequest = new AdRequest.Builder().build();

        // Create an ad view and set its ad unit ID.
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        //ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // The listener is set after the first loadAd. On each close it starts the next load before
        // telling JS through interstitialClose.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge
                                .evalString(String.format("window['interstitialClose']();"));
                    }
                });
            }
        });

        Log.d(TAG, "onCreate: " + activity.getCacheDir().getPath());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both down and up, so the base class never receives it.
        // onBackPressed is called only on ACTION_UP, which gives one call per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * An ad still in the middle of loading also counts as not loaded, so a call at that moment
     * replaces it with a fresh object and a new load. The load callbacks only log, and a failed
     * load leaves an unloaded ad, so REWARDED_AD then reports rewardedAdFailedToShow.
     */
    private void loadRewardedAd() {
        if (rewardedAd == null || !rewardedAd.isLoaded()) {
            rewardedAd = new RewardedAd(this, AD_UNIT_ID);
            rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    Log.d(TAG, "onRewardedAdLoaded");
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    // Ad failed to load.
                    isLoading = false;
                    String errorDomain = loadAdError.getDomain();
                    int errorCode = loadAdError.getCode();
                    String errorMessage = loadAdError.getMessage();
                    Throwable cause = loadAdError.getCause();
                    HeLog.e("onRewardedAdFailedToLoad errorMessage=" + errorMessage);
                }

            });
        }
    }


    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // The arguments are the red, green, blue, alpha, depth and stencil sizes. That gives a
        // 16-bit RGB 565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    @Override
    protected void onResume() {
            super.onResume();
            // Clearing the flag before posting means requestShareCb fires once, even if
            // onActivityResult also runs for the same return.
            if (isInLineShare) {
                Log.d(TAG, "from line share");
                isInLineShare = false;
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge
                                .evalString(String.format("window['requestShareCb']();"));
                    }
                });
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the back key never finishes the activity here.
        // JS's onClickBackButton decides what happens.
        Log.d(TAG, "onBackPressed: qqqqqqqqqqqqqqqqqqqqqqqqqqqq");
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window['onClickBackButton']();"));
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Every static request method follows this shape: build a Message with its code, put any
     * arguments in a Bundle, and send it to mHandler. msg.obj is an empty string everywhere except
     * requestShare. They return at once, and any result comes back later as a window callback.
     */
    public static void requestLogin() {
        Log.d(TAG, "requestLogin");

        Message msg = new Message();
        msg.what = LINE_LOGIN;
        msg.obj = "";

        mHandler.sendMessage(msg);
    }

    /**
     * Reply: getUDIDSuccess with the device id or the timestamp fallback.
     */
    public static void requestUDID() {
        Log.d(TAG, "requestUDID");

        Message msg = new Message();
        msg.what = REQUEST_UDID;
        msg.obj = "";

        mHandler.sendMessage(msg);
    }

    /**
     * Reply: checkPermissionCb, either at once with 1 or later with the SDK's result code.
     */
    public static void requestPermission() {
        Log.d(TAG, "requestPermission");

        Message msg = new Message();
        msg.what = REQUEST_PERMISSION;
        msg.obj = "";

        mHandler.sendMessage(msg);
    }

    /**
     * Reply: getVersionNameSucc, sent only when the package lookup succeeds.
     */
    public static void getVersionName() {
        Log.d(TAG, "getVersionName");

        Message msg = new Message();
        msg.what = GET_VERSION_NAME;
        msg.obj = "";

        mHandler.sendMessage(msg);
    }

    /**
     * Reply: requestShareCb, called from onShareResult.
     */
    public static void requestShare(String typeStr, String titleStr, String contentStr, String imgPath) {
        Log.d(TAG, "requestShare");
        Log.d(TAG, typeStr);
        Log.d(TAG, titleStr);
        Log.d(TAG, contentStr);
        Log.d(TAG, imgPath);

        Message msg = new Message();
        msg.what = REQUEST_SHARE;
        msg.obj = typeStr;

        Bundle shareBundle = new Bundle();
        shareBundle.putString("title", titleStr);
        shareBundle.putString("content", contentStr);
        shareBundle.putString("imgPath", imgPath);

        msg.setData(shareBundle);

        mHandler.sendMessage(msg);
    }

    /**
     * Reply: gpLoginSuccess with the user info string, or gpLoginCancel for any other code.
     */
    public static void requestLoginGoogleplay() {

        Log.d(TAG, "requestLoginGoogleplay");
        Message msg = new Message();
        msg.what = GOOGLEPLAY_LOGIN;
        msg.obj = "";

        mHandler.sendMessage(msg);
    }

    /**
     * Reply: rewardedAdOpened, userEarnedReward and rewardedAdClosed in turn, or
     * rewardedAdFailedToShow.
     */
    public static void showRewardedVideo() {
        Log.d(TAG, "showRewardedVideo");

        Message msg = new Message();
        msg.what = REWARDED_AD;
        msg.obj = "";

        mHandler.sendMessage(msg);
    }

    /**
     * Reply: interstitialClose once the ad is dismissed, or nothing if it was not ready.
     */
    public static void showInterstitialAd() {
        Log.d(TAG, "showInterstitialAd");

        Message msg = new Message();
        msg.what = INTERSTITIAL_AD;
        msg.obj = "";

        mHandler.sendMessage(msg);
    }

    /**
     * No reply. The banner is built if needed, loaded and attached once.
     */
    public static void showBannerAd() {
        Log.d(TAG, "showBannerAd");

        Message msg = new Message();
        msg.what = BANNER_AD;
        msg.obj = "";

        mHandler.sendMessage(msg);
    }

    public static void closeBannerAd() {
        Log.d(TAG, "closeBannerAd");

        Message msg = new Message();
        msg.what = BANNER_AD_CLOSE;
        msg.obj = "";

        mHandler.sendMessage(msg);
    }

    /**
     * All six values reach callPay unchanged. Reply: purchaseCb from onPayResult.
     */
    public static void requestPurchase(
            String goodsId, String price, String name, String desc, String channelName, String developerPayload) {
        Log.d(TAG, "requestPurchase");
        Log.d(TAG, "price=" + price);
        Log.d(TAG, "name=" + name);
        Log.d(TAG, "desc=" + desc);
        Log.d(TAG, "channelName=" + channelName);
        Log.d(TAG, "developerPayload=" + developerPayload);

        Message msg = new Message();
        msg.what = PURCHASE;
        msg.obj = "";

        Bundle purchaseBundle = new Bundle();
        purchaseBundle.putString("goodsId", goodsId);
        purchaseBundle.putString("price", price);
        purchaseBundle.putString("name", name);
        purchaseBundle.putString("desc", desc);
        purchaseBundle.putString("channelName", channelName);
        purchaseBundle.putString("developerPayload", developerPayload);

        msg.setData(purchaseBundle);

        mHandler.sendMessage(msg);
    }

    /**
     * Only userId and userName reach submitRoleData, and no reply is sent to JS.
     */
    public static void setGameUserIdForGSP(String userId, String userName) {
        Log.d(TAG, "setGameUserIdForGSP");

        Message msg = new Message();
        msg.what = SETGAMEUSER;
        msg.obj = "";

        Bundle userBundle = new Bundle();
        userBundle.putString("userId", userId);
        userBundle.putString("userName", userName);

        msg.setData(userBundle);

        mHandler.sendMessage(msg);
    }

    /**
     * Reply: requestSavePicCb with "1" on success or "0" on failure.
     */
    public static void requestSavePic(String path, String name) {
        Log.d(TAG, "requestSavePic");

        Message msg = new Message();
        msg.what = SAVE_PIC;
        msg.obj = "";

        Bundle picBundle = new Bundle();
        picBundle.putString("path", path);
        picBundle.putString("name", name);
        msg.setData(picBundle);

        mHandler.sendMessage(msg);
    }

    /**
     * The installed-package check runs on the calling thread. getPackageInfo throws
     * NameNotFoundException when the package is absent, which leaves info null and check 0. Only
     * the reply is posted to the handler.
     */
    public static void requestCheckTwitter() {
        Log.d(TAG, "requestCheckTwitter");

        PackageInfo info = null;
        try {
            info = mContext.getPackageManager().getPackageInfo("com.twitter.android", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int check = 0;
        if (info != null) {
            check = 1;
        }

        Message msg = new Message();
        msg.what = CHECK_TWITTER;
        msg.obj = "";

        Bundle checkBundle = new Bundle();
        checkBundle.putInt("check", check);
        msg.setData(checkBundle);

        mHandler.sendMessage(msg);
    }

    /**
     * Same as requestCheckTwitter, but for the package com.facebook.katana. Reply:
     * requestCheckFacebookCb.
     */
    public static void requestCheckFacebook() {
        Log.d(TAG, "requestCheckFacebook");

        PackageInfo info = null;
        try {
            info = mContext.getPackageManager().getPackageInfo("com.facebook.katana", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int check = 0;
        if (info != null) {
            check = 1;
        }

        Message msg = new Message();
        msg.what = CHECK_FACEBOOK;
        msg.obj = "";

        Bundle checkBundle = new Bundle();
        checkBundle.putInt("check", check);
        msg.setData(checkBundle);

        mHandler.sendMessage(msg);
    }

    /**
     * No reply reaches JS. onLogout only logs the code.
     */
    public static void requestLogout() {
        Log.d(TAG, "requestLogout");

        Message msg = new Message();
        msg.what = LOGOUT;
        msg.obj = "";

        mHandler.sendMessage(msg);
    }

    /**
     * Reply: requestSDPathCb with the external storage root path.
     */
    public static void requestSDPath() {
        Log.d(TAG, "requestSDPath");

        Message msg = new Message();
        msg.what = REQUEST_SD_PATH;
        msg.obj = "";

        mHandler.sendMessage(msg);
    }

    /**
     * level is kept in mLevel for the handler. acType and extra travel to the handler in the Bundle.
     */
    public static void requestDC(String acType, String extra, String level) {
        Log.d(TAG, "requestDC");
        Log.d(TAG, extra);

        // Written before the message is sent, so the handler finds it when the REQUEST_DC case
        // runs.
        mLevel = level;

        Message msg = new Message();
        msg.what = REQUEST_DC;
        msg.obj = "";

        Bundle dcBundle = new Bundle();
        dcBundle.putString("ac_type", acType);
        dcBundle.putString("extra", extra);
        msg.setData(dcBundle);

        mHandler.sendMessage(msg);
    }

    /**
     * Reply: requestProductInfoCb with the product list as a JSON string.
     */
    public static void requestProductInfo() {
        Log.d(TAG, "requestProductInfo");

        Message msg = new Message();
        msg.what = REQUEST_PRODUCT_INFO;
        msg.obj = "";

        mHandler.sendMessage(msg);
    }

    /**
     * Unlike the other static methods, this logs at once on the caller's thread through HeLog.e,
     * with no handler step and no reply.
     */
    public static void requestHeLogError(String s) {
        HeLog.e(s);
    }

    /**
     * No reply. gold and silver travel as ints, and avatarUrl and roleid as strings.
     */
    public static void requestCommunity(int gold, int silver, String avatarUrl, String roleid) {
        Log.d(TAG, "requestCommunity");

        Message msg = new Message();
        msg.what = REQUEST_COMMUNITY;
        msg.obj = "";

        Bundle residueBundle = new Bundle();
        residueBundle.putInt("gold", gold);
        residueBundle.putInt("silver", silver);
        residueBundle.putString("avatarUrl", avatarUrl);
        residueBundle.putString("roleid", roleid);

        msg.setData(residueBundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "requestCode:" + requestCode);

        // Only LINE_LOGIN_REQUEST_CODE is treated as a login result. Any other request code may
        // instead close a pending share.
        if (requestCode == LINE_LOGIN_REQUEST_CODE) {
            Log.d(TAG, "Line Login Request Code");
            // Success passes the access token through jsString to lineLoginSuccess. CANCEL and
            // every other response code both end in lineLoginCancel, and the other codes first log
            // the error data.
            final LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            switch (result.getResponseCode()) {
                case SUCCESS:
                    // The token is read inside the posted runnable, on the GL thread, because
                    // result is final and captured.
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Login successful
                            String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                            Log.d(TAG, "accessToken received");
                            Cocos2dxJavascriptJavaBridge
                                    .evalString(String.format("window['lineLoginSuccess'](%s);", jsString(accessToken)));
                        }
                    });

                    break;
                case CANCEL:
                    // User canceled login
                    Log.e(TAG, "LINE Login Canceled by user.");
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge
                                    .evalString(String.format("window['lineLoginCancel']();"));
                        }
                    });

                    break;
                default:
                    // Login failed due to other error
                    Log.e(TAG, "Login FAILED!");
                    Log.e(TAG, result.getErrorData().toString());
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge
                                    .evalString(String.format("window['lineLoginCancel']();"));
                        }
                    });
            }
        } else {
            // Any other returning activity result ends a pending share, using the same once-only
            // flag as onResume.
            if (isInLineShare) {
                Log.d(TAG, "from line share");
                isInLineShare = false;
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge
                                .evalString(String.format("window['requestShareCb']();"));
                    }
                });
            }
        }
    }

    /**
     * Returns null when any exception occurs, such as a malformed URL, a connect timeout after
     * 6000 ms or an HTTP failure. It also returns null when the bytes do not decode as an image.
     * LOAD_SHARE_IMAGE calls it from a new thread so that the network access stays off the main
     * thread.
     */
    public Bitmap getBitmap(String imgUrl) {
        Bitmap bitmap = null;
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(imgUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(6000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            InputStream inputStream = httpURLConnection.getInputStream();
            // decodeStream returns null for data it cannot decode, and the caller treats that as a
            // failed download.
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            Log.d(TAG, "getBitmap: 11111111111111111");
            e.printStackTrace();
        } finally {
            // disconnect also closes the stream when reading it failed.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return bitmap;
    }

    public void saveFile(Bitmap bm) {
        File cacheDir = activity.getCacheDir();
        // Always writes the same cache file, imgurl.jpg, replacing any previous image. Errors are
        // only logged, so the caller never learns whether the save worked.
        File myCaptureFile = new File(cacheDir.getPath() + "/imgurl.jpg");
        Log.d(TAG, "saveFile: 11111111111111111");
        try {
            FileOutputStream bos = new FileOutputStream(myCaptureFile);
            // JPEG at quality 50 out of 100.
            bm.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "FileNotFoundException: 11111111111111111");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "IOException: 11111111111111111");
            e.printStackTrace();
        }
    }

    /**
     * Turns value into a JavaScript string literal for evalString. JSONObject.quote adds the
     * quotes and escapes quotes, backslashes and control characters. The two replace calls escape
     * U+2028 and U+2029, which older JS engines treat as line ends inside a string literal.
     * Examples: a"b becomes "a\"b", and a null value becomes "null".
     */
    private static String jsString(String value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * No reply. If the download succeeds, the image is saved as imgurl.jpg in the cache directory
     * by the background thread started in the handler.
     */
    public static void setLoadShareImage(String imgUrl) {
        Log.d(TAG, "setLoadShareImage");

        Message msg = new Message();
        msg.what = LOAD_SHARE_IMAGE;
        msg.obj = "";

        Bundle shareImgUrl = new Bundle();
        shareImgUrl.putString("imgUrl", imgUrl);
        msg.setData(shareImgUrl);

        mHandler.sendMessage(msg);
    }
}
