/*
 * Robolectric base for app-level tests: the SDK's HTTP server starts once per test class, each
 * test gets an AppActivity taken through its full launch, and static SDK state is wiped through
 * reflection after the test. settle() drives the main looper until it has had no due tasks for 250
 * ms, capped at 10 s, then moves the scripts the Cocos bridge holds into js. awaitJs() repeats
 * settle() until a script calling the named window function shows up. Subclasses trigger an
 * action, then read js or call awaitJs().
 */
package org.cocos2dx.javascript;

import android.os.Looper;

import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.stub.server.SdkServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs AppActivity as the app does (Application from the manifest, then the launcher activity)
 * with the server stand-in up, and reads what JS receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;
    /**
     * Scripts gathered by settle() since the last clear; launch() clears it, so scripts produced
     * during startup are never matched by awaitJs() in a test.
     */
    protected final List<String> js = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        SdkServer.start();
    }

    @Before
    public void launch() throws Exception {
        // Robolectric's setup() runs create, start, postCreate, resume and visible in order, like
        // a real launch.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Settling before the clear lets the asynchronous startup work finish and its scripts be
        // taken from the bridge, so they cannot leak into the test's js.
        settle();
        js.clear();
    }

    /** The SDK's singletons outlive a test; the next test's Application must start them anew. */
    @After
    public void resetSdk() throws Exception {
        reset("com.misarel.hei.android.HeSDKBuilder", "instance", null);
        reset("com.misarel.hei.android.helper.HeSDKCoreHelper", "instance", null);
        reset("com.misarel.hei.adapter.ChannelAdapterFactory", "instance", null);
        reset("com.misarel.hei.android.helper.HeSDKAccountHelper", "instance", null);
        reset("com.misarel.hei.android.helper.HeSDKAccountHelper", "_user", new UserInfo());
        reset("com.misarel.hei.android.helper.HeSDKAccountHelper", "_listener", null);
        reset("com.misarel.gsp.android.dc.GspDcAgent", "instance", null);
        reset("com.misarel.hei.pay.PayAdapterGooglePlay", "initPaySuccess", false);
        reset("com.misarel.hei.pay.PayAdapterGooglePlay", "billingClient", null);
        reset("com.misarel.hei.account.AccountAdapterGooglePlay", "loginCallback", null);
        reset("com.misarel.hei.android.utils.UIUtils", "loadingDialog", null);
    }

    protected static void reset(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until it has been idle for a while, HTTP answers included. */
    protected void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10000;
        // Exits once 250 ms pass with no due task, or at the 10 s cap; a task that keeps posting
        // every 100 ms keeps resetting quietSince, so the loop runs the full 10 s.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 250) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            // The pause gives background threads, such as HTTP callbacks, time to post their
            // results to the main looper before the next idle check.
            Thread.sleep(20);
        }
        js.addAll(Cocos2dxJavascriptJavaBridge.takeScripts());
    }

    /** The first script JS received for window[name], waiting for it up to 10 s. */
    protected String awaitJs(String name) throws InterruptedException {
        // Each settle() takes at least about 250 ms, so the check runs at that interval and the
        // wait can run past 10 s by one settle.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            settle();
            for (String script : js) {
                // Only the exact prefix window['name'] matches, and the earliest such script since
                // the last clear wins, even if an earlier action in the same test produced it.
                if (script.startsWith("window['" + name + "']")) {
                    return script;
                }
            }
        }
        fail("JS never got " + name + "; it got " + js);
        // fail() throws AssertionError, so this return is never reached; the compiler still
        // requires it.
        return null;
    }
}
