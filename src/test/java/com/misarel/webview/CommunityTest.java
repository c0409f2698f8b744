/*
 * Drives the community web screen, EntryActivity, from three entry points:
 * AppActivity.requestCommunity, HeSDKCommunityHelper.goHeCommunity, and a hand-built intent
 * carrying an Sdk_config and a user map. With HostWebView as the WebView shadow, each test can
 * read the URL and body a page was posted with, and page() fires onPageFinished so the activity
 * sees every load complete. Navigation is checked through tab selection, the back button, the
 * system back key and the close button. The last test pins down how GspProxy signs: pairs in key
 * order, form-encoded and joined with &, the secret appended, then MD5.
 */
package com.misarel.webview;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.google.android.material.tabs.TabLayout;
import com.misarel.hei.community.HeSDKCommunityHelper;
import com.misarel.webview.utils.Constants;

import org.cocos2dx.host.HostWebView;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppHarness;
import org.cocos2dx.javascript.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The HostWebView shadow is what provides getPostedUrl, getPostedBody and pushEntryToHistory on
 * the activity's web view.
 */
@Config(shadows = HostWebView.class)
public class CommunityTest extends AppHarness {
    @Test
    public void requestCommunityShowsCustomerServiceWithTheSignedUser() throws Exception {
        // 120 and 30 come back in the posted body as gold and silver, and the avatar URL and role
        // id as roleavatar and roleid.
        AppActivity.requestCommunity(120, 30, "http://127.0.0.1/a.png", "r1");
        settle();
        EntryActivity entry = opened();
        // requestCommunity opens a single tab, the customer-service page.
        assertEquals(1, ((TabLayout) entry.findViewById(R.id.tabLayout)).getTabCount());
        HostWebView page = page(entry);
        assertEquals("https://community.example/fans/faq.php", page.getPostedUrl());
        String body = page.getPostedBody();
        // The body has to start with app=100 (the builder's app id), carry the role fields
        // form-encoded, and end in a 32-hex-digit sign; passing body as the message prints it when
        // the check fails.
        assertTrue(body, body.startsWith("app=100&") && body.contains("&gold=120&") && body.contains("&silver=30&")
                && body.contains("&roleavatar=http%3A%2F%2F127.0.0.1%2Fa.png&roleid=r1&")
                && body.matches(".*&sign=[0-9a-f]{32}"));
        // The secret only goes into the signature and never appears among the posted pairs.
        assertFalse(body.contains("secret"));
    }

    @Test
    public void withoutNetworkTheScreenClosesWithTheTip() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the screen counts as offline, so it must finish straight
        // away and toast the tip.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppActivity.requestCommunity(120, 30, "http://127.0.0.1/a.png", "r1");
        settle();
        assertTrue(opened().isFinishing());
        assertEquals(Constants.NETWORK_NOT_AVAILABLE_TIPS, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void threeTabsSwitchPagesBackWalksHistoryCloseFinishes() throws Exception {
        String base = "http://127.0.0.1:18931/c/fans/";
        // The three trailing true flags give the screen three tabs; the other positional values
        // are passed exactly as they stand.
        HeSDKCommunityHelper.goHeCommunity(activity, "7", "http://127.0.0.1:18931/c", "1", "2", "", "r1", "",
                "0", "", "0", "3", "0", "alice", "0", "u1", "", true, true, true);
        EntryActivity entry = opened();
        TabLayout tabs = entry.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        // The first tab is selected on open, so its page is posted without any click.
        assertEquals(base + "ff.php", page(entry).getPostedUrl());
        tabs.getTabAt(2).select();
        assertEquals(base + "faq.php", page(entry).getPostedUrl());
        tabs.getTabAt(1).select();
        HostWebView page = page(entry);
        // page() has to be called again after every switch, since it reads the page posted most
        // recently; tab 1 uses the same page as tab 0 plus route=stages.
        assertEquals(base + "ff.php?route=stages", page.getPostedUrl());

        WebView web = entry.findViewById(R.id.webView);
        // Three entries let one step back through the button and one through onBackPressed each
        // move a single entry, with one left, so the activity stays open.
        page.pushEntryToHistory("a");
        page.pushEntryToHistory("b");
        page.pushEntryToHistory("c");
        entry.findViewById(R.id.btn_back).performClick();
        assertEquals("b", web.getOriginalUrl());
        entry.onBackPressed();
        assertEquals("a", web.getOriginalUrl());
        assertFalse(entry.isFinishing());
        // Close finishes the activity even with history left to walk.
        entry.findViewById(R.id.btn_close).performClick();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void useHttpsTurnsHttpPagesIntoHttpsAndLeavesHttpsPages() throws Exception {
        Sdk_config config = new Sdk_config();
        // With use_https on, only http pages are rewritten to https; is_post is set because the
        // assertions read the posted URL.
        config.setUse_https(true);
        config.setIs_post(true);
        ArrayList<Tab_config> tabs = new ArrayList<>();
        for (String url : new String[] {"http://h/a", "https://h/b"}) {
            Tab_config tab = new Tab_config();
            tab.setTab_url(url);
            // Every tab needs both drawables to build its tab view.
            tab.setSelected_bgm(R.drawable.he_oversea_kf2);
            tab.setNoselect_bgm(R.drawable.he_oversea_kf);
            tabs.add(tab);
        }
        config.setTab_configs(tabs);
        HashMap<String, String> user = new HashMap<>();
        for (String key : new String[] {"app", "uid", "level", "name", "secret"}) {
            user.put(key, "1");
        }
        Intent intent = new Intent(activity, EntryActivity.class).putExtra("userInfo", user).putExtra("sdk_config", config);
        // Built straight from the intent, bypassing AppActivity, so only the extras set here shape
        // the screen.
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
        assertEquals("https://h/a", page(entry).getPostedUrl());
        ((TabLayout) entry.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertEquals("https://h/b", page(entry).getPostedUrl());
    }

    @Test
    public void signatureIsMd5OfTheSortedEncodedPairsAndTheSecret() {
        HashMap<String, String> user = new HashMap<>();
        user.put("b", "&");
        user.put("a", "x y");
        // init takes the user map whose pairs build_param signs; b's value & must come out as %26
        // and the space in a's value as +.
        GspProxy.getInstance().init("7", "key", "1", user);
        // md5("a=x+y&b=%26key")
        assertEquals("a=x+y&b=%26&sign=e82b9c74060792c1376c037f3fa4ca41", GspProxy.getInstance().build_param());
    }

    /** The community screen AppActivity started, opened from its intent as the system would. */
    private EntryActivity opened() {
        // Takes the next intent AppActivity started, asserts that it targets EntryActivity, and
        // builds the activity from it so it receives exactly the caller's extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
    }

    /** The page now shown, once its load has finished (the web view's client hears it). */
    private static HostWebView page(EntryActivity entry) {
        WebView web = entry.findViewById(R.id.webView);
        HostWebView page = Shadow.extract(web);
        // The client is invoked with the posted URL because this is how the activity hears that a
        // page finished loading.
        page.getWebViewClient().onPageFinished(web, page.getPostedUrl());
        return page;
    }
}
