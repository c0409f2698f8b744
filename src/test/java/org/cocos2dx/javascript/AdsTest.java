/*
 * Checks the three ad kinds that JS can show through AppActivity, namely rewarded video, banner
 * and interstitial, by the callback scripts they leave in the harness's js list, in order, after
 * settle(). Each test also shows that the next ad is loaded once the previous one is done.
 */
package org.cocos2dx.javascript;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

public class AdsTest extends AppHarness {
    /**
     * The three rewarded-video callbacks of one successful show, in the order JS gets them.
     */
    private static final String OPENED = "window['rewardedAdOpened']();";
    private static final String EARNED = "window['userEarnedReward']();";
    private static final String CLOSED = "window['rewardedAdClosed']();";

    @Test
    public void rewardedVideoRewardsThenLoadsTheNext() throws Exception {
        AppActivity.showRewardedVideo();
        // Calling again before settle() means the first show is still holding the ad, which is why
        // this call's failure is recorded ahead of the first show's events.
        AppActivity.showRewardedVideo(); // the first show used the only loaded ad
        settle();
        assertEquals(asList("window['rewardedAdFailedToShow']();", OPENED, EARNED, CLOSED), js);
        js.clear();
        // After the close the next ad has loaded, so a lone show runs the whole sequence.
        AppActivity.showRewardedVideo();
        settle();
        assertEquals(asList(OPENED, EARNED, CLOSED), js);
    }

    @Test
    public void bannerShowsClosesAndShowsAgain() throws Exception {
        AppActivity.showBannerAd();
        settle();
        AdView first = banner();
        assertNotNull(first);
        assertEquals(1, first.getChildCount()); // the ad loaded into it
        AppActivity.closeBannerAd();
        settle();
        assertNull(banner());
        AppActivity.showBannerAd();
        settle();
        assertNotNull(banner());
        // Showing again after a close creates a new AdView rather than reusing the removed one.
        assertNotSame(first, banner());
    }

    @Test
    public void interstitialClosesThenLoadsTheNext() throws Exception {
        AppActivity.showInterstitialAd();
        AppActivity.showInterstitialAd(); // none loaded: nothing
        settle();
        // Only one close is expected, from the show that had an ad.
        assertEquals(asList("window['interstitialClose']();"), js);
        js.clear();
        AppActivity.showInterstitialAd();
        settle();
        assertEquals(asList("window['interstitialClose']();"), js);
    }

    private AdView banner() {
        // Finds the banner by scanning the content view's direct children; null means no banner is
        // attached.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof AdView) {
                return (AdView) child;
            }
        }
        return null;
    }
}
