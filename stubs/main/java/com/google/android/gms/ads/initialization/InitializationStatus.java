/* Stand-in for AdMob's initialization status (see MobileAds): the stand-in is ready once initialized. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    @Override
    public String toString() {
        return "InitializationStatus{ready}";
    }
}
