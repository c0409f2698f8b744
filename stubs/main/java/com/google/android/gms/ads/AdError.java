/* Stand-in for AdMob's ad error (see MobileAds). */
package com.google.android.gms.ads;

public class AdError {
    private static final String DOMAIN = "com.google.android.gms.ads";

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getDomain() {
        // Always this fixed domain; the library's AdError takes its domain from the constructor.
        return DOMAIN;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
