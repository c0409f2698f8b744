/*
 * Stand-in for AdMob's banner view (see MobileAds): a view that, once its ad has loaded (on the
 * main looper), shows the ad as a line of text in the banner's size; destroy empties it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        MobileAds.onMain(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText("Ad " + adUnitId);
                ad.setGravity(Gravity.CENTER);
                float dp = getResources().getDisplayMetrics().density;
                addView(ad, new LayoutParams((int) (adSize.width * dp), (int) (adSize.height * dp)));
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
