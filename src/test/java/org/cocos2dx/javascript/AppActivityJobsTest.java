/*
 * Exercises the static methods the game's JS calls on AppActivity, checking the answers it sends
 * back as window['name'](...) scripts along with their side effects. Covered are the device id,
 * the version name, saving pictures, installed-app checks, the storage path, error logging,
 * downloading the share image, the back key, rewards, sharing, permissions, DC events, and the SDK
 * setup done at start. Robolectric shadows provide installed packages, permissions, content
 * resolver records and logs, and a local HttpServer serves the share image. Asynchronous answers
 * are awaited through the harness's awaitJs, and js is cleared between cases whenever the same
 * callback name repeats.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.pay.PayAdapterGooglePlay;
import com.misarel.stub.server.DcCollector;
import com.sun.net.httpserver.HttpServer;
import com.teltavel.VideoAward;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs the game's JS starts through AppActivity's static methods. */
public class AppActivityJobsTest extends AppHarness {

    @Test
    public void requestUDIDAnswersTheAndroidId() throws Exception {
        // The answer is Settings.Secure's ANDROID_ID, quoted.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        AppActivity.requestUDID();
        assertEquals("window['getUDIDSuccess'](\"a1b2c3\");", awaitJs("getUDIDSuccess"));
    }

    @Test
    public void getVersionNameAnswersTheManifestVersion() throws Exception {
        AppActivity.getVersionName();
        assertEquals("window['getVersionNameSucc'](\"1.0.0\");", awaitJs("getVersionNameSucc"));
    }

    @Test
    public void requestSavePicSavesAnImageAndRefusesAMissingFileOrAFailedStore() throws Exception {
        File image = new File(activity.getCacheDir(), "shot.png");
        // A real PNG from the app's resources, so the save has an actual image to store.
        Files.copy(new File("src/main/res/drawable/he_oversea_kf.png").toPath(), image.toPath());
        AppActivity.requestSavePic(image.getPath(), "shot");
        assertEquals("window['requestSavePicCb'](\"1\");", awaitJs("requestSavePicCb"));
        // Success answers the string "1" and leaves an insert titled with the second argument in
        // the media store.
        assertStoredInMediaStore("shot");
        js.clear();
        // A path with no file answers "0".
        AppActivity.requestSavePic(new File(activity.getCacheDir(), "none.png").getPath(), "none");
        assertEquals("window['requestSavePicCb'](\"0\");", awaitJs("requestSavePicCb"));
        js.clear();
        // Registering FullMediaStore under the media authority makes every insert answer null, so
        // a save of an existing file also answers "0".
        Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
        AppActivity.requestSavePic(image.getPath(), "full");
        assertEquals("window['requestSavePicCb'](\"0\");", awaitJs("requestSavePicCb"));
    }

    /** A media store that stores no row: insert answers null. */
    public static class FullMediaStore extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * The null answer is what makes a media store insert fail.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void requestCheckTwitterAndFacebookTellWhetherInstalled() throws Exception {
        // Only Twitter's package is installed, so Twitter answers "1" and Facebook "0".
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        AppActivity.requestCheckTwitter();
        AppActivity.requestCheckFacebook();
        assertEquals("window['requestCheckTwitterCb'](\"1\");", awaitJs("requestCheckTwitterCb"));
        assertEquals("window['requestCheckFacebookCb'](\"0\");", awaitJs("requestCheckFacebookCb"));
    }

    @Test
    public void requestSDPathAnswersExternalStorage() throws Exception {
        AppActivity.requestSDPath();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals("window['requestSDPathCb'](\"" + path + "\");", awaitJs("requestSDPathCb"));
    }

    @Test
    public void requestHeLogErrorLogsAnSdkError() {
        AppActivity.requestHeLogError("js failed here");
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HeSDK")) {
            // The message has to be logged at error level under the HeSDK tag.
            logged |= item.type == Log.ERROR && item.msg.contains("js failed here");
        }
        assertTrue(logged);
    }

    @Test
    public void setLoadShareImageSavesTheImageInTheCacheOffTheMainThread() throws Exception {
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/he_oversea_kf.png").toPath());
        CountDownLatch answer = new CountDownLatch(1);
        File saved = new File(activity.getCacheDir(), "imgurl.jpg");
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/share.png", exchange -> {
            try {
                answer.await(3, TimeUnit.SECONDS); // the image comes once the main thread is free
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        try {
            AppActivity.setLoadShareImage("http://127.0.0.1:" + images.getAddress().getPort() + "/share.png");
            settle();
            // The server holds back its reply until the latch opens, so a download on the main
            // thread would have blocked settle(); since the file is still missing, the download
            // runs elsewhere.
            assertFalse(saved.exists());
            answer.countDown();
            // Waits for content to be written, not just for the file to exist.
            for (long end = System.currentTimeMillis() + 10000; saved.length() == 0 && System.currentTimeMillis() < end; ) {
                settle();
            }
        } finally {
            // Stopping in finally frees the port even when the wait fails.
            images.stop(0);
        }
        assertTrue(saved.exists() && saved.length() > 0);
    }

    @Test
    public void backKeyGoesToJsOnce() throws Exception {
        // A full press dispatches down and up, yet JS must hear onClickBackButton only once, and
        // the activity must not finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals(Arrays.asList("window['onClickBackButton']();"), js);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void videoAwardEarnsTheRewardThenCloses() throws Exception {
        // One call produces both scripts: the reward first, then the close.
        VideoAward.EarnedReward();
        settle();
        assertEquals(Arrays.asList("window['userEarnedReward']();", "window['rewardedAdClosed']();"), js);
    }

    @Test
    public void requestShareSendsToTheNamedAppOrTheChooser() throws Exception {
        // With no Twitter app installed, the share falls back to a chooser wrapping a SEND intent
        // with the subject and text; the missing image does not stop the share or its callback.
        AppActivity.requestShare("twitter", "t", "c", "/no/such.png");
        assertEquals("window['requestShareCb']();", awaitJs("requestShareCb"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("t", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("c", send.getStringExtra(Intent.EXTRA_TEXT));

        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        // Once Twitter is installed, a SEND intent goes straight to its package.
        AppActivity.requestShare("twitter", "t", "c", "/no/such.png");
        settle();
        Intent direct = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, direct.getAction());
        assertEquals("com.twitter.android", direct.getPackage());

        File image = new File(activity.getCacheDir(), "share.png");
        Files.copy(new File("src/main/res/drawable/he_oversea_kf.png").toPath(), image.toPath());
        AppActivity.requestShare("twitter", "t", "c", image.getPath());
        settle();
        Intent withImage = shadowOf(activity).getNextStartedActivity();
        assertEquals("image/*", withImage.getType());
        assertNotNull(withImage.getParcelableExtra(Intent.EXTRA_STREAM));
        assertStoredInMediaStore("t");
    }

    /** The image went into the media store (insertImage deletes the row again when writing fails). */
    private void assertStoredInMediaStore(String title) {
        ShadowContentResolver store = shadowOf(activity.getContentResolver());
        assertTrue(store.getDeleteStatements().isEmpty());
        boolean stored = false;
        // Looks for an insert into external images whose display name is the title.
        for (ShadowContentResolver.InsertStatement insert : store.getInsertStatements()) {
            stored |= MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())
                    && title.equals(insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        }
        assertTrue(stored);
    }

    @Test
    public void requestPermissionAnswersHeldGrantedOrDenied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both storage permissions start out denied, so the request has to ask the user.
        shadowOf(app).denyPermissions(storage);
        AppActivity.requestPermission();
        settle();
        // Both permissions are asked for in one request, in this order.
        assertEquals(Arrays.asList(storage), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // If any permission is denied the answer is '0'; when all are granted it is '1', both as
        // quoted strings.
        activity.onRequestPermissionsResult(code, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("window['checkPermissionCb']('0');", awaitJs("checkPermissionCb"));
        js.clear();
        activity.onRequestPermissionsResult(code, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("window['checkPermissionCb']('1');", awaitJs("checkPermissionCb"));
        js.clear();
        shadowOf(app).grantPermissions(storage);
        // When the permissions are already held there is no request, and the answer is an unquoted
        // 1.
        AppActivity.requestPermission();
        assertEquals("window['checkPermissionCb'](1);", awaitJs("checkPermissionCb"));
    }

    @Test
    public void requestDCBringsTheEventToTheCollector() throws Exception {
        // The arguments arrive at the collector as the event's ac_type, extra and level.
        AppActivity.requestDC("open_shop", "{\"shop\":2}", "7");
        JSONObject event = null;
        // Up to 100 settle passes give the event time to be sent and collected.
        for (int i = 0; i < 100 && event == null; i++) {
            settle();
            for (JSONObject e : DcCollector.events()) {
                if (e.optString("ac_type").equals("open_shop")) {
                    event = e;
                }
            }
        }
        assertNotNull(event);
        assertEquals("{\"shop\":2}", event.getString("extra"));
        assertEquals("7", event.getString("level"));
    }

    @Test
    public void appStartConfiguresTheSdkAndForwardsLifecycleToTheChannel() throws Exception {
        HeSDKBuilder builder = HeSDKBuilder.getInstance();
        // These values come from the configuration applied when the app started.
        assertEquals("100", builder.getAppId());
        assertEquals("googleplay", builder.getChannelName());
        assertEquals("http://127.0.0.1:18931/dc/", builder.getDcHost());
        assertEquals("YOUR_CERT_SECRET", builder.getCertification());
        assertEquals(Arrays.asList("googleplay"), Arrays.asList(builder.getSdkLibs()));
        assertTrue(builder.isDebug());
        // billing connected when the activity resumed, through BasicAdapterGooglePlay
        assertTrue(PayAdapterGooglePlay.initPaySuccess);

        // the SDK's own activity base forwards too: its onCreate makes the adapter a new client
        java.lang.reflect.Field client = PayAdapterGooglePlay.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        Object appClient = client.get(null);
        Robolectric.buildActivity(com.misarel.hei.android.HeSDKActivity.class).setup();
        // Setting up HeSDKActivity replaces the adapter's static billing client, so it is no
        // longer the one made for AppActivity.
        assertNotSame(appClient, client.get(null));
    }
}
