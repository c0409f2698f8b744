/* Stand-in for AdMob's reward (see MobileAds, RewardedAd): what the user earned. */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    final String type;
    final int amount;

    RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }
}
