/* Stand-in for AdMob's load error (see MobileAds): why an ad did not load. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    public Throwable getCause() {
        return null;
    }
}
