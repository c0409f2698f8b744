package com.misarel.hei.android.helper;

import android.app.Activity;

import com.misarel.hei.android.callback.HeSDKPayListener;

/**
 * Payment flow of the SDK (payment server + channel pay adapter). Found by reflection from the
 * pay adapters, so it keeps a public no-argument constructor; its state is static.
 * SKELETON: filled by the payment work.
 */
public class HeSDKPayHelper {
    private static HeSDKPayListener payListener;

    public HeSDKPayHelper() {
    }

    public static void setPayListener(HeSDKPayListener listener) {
        payListener = listener;
    }

    public void pay(Activity activity, String payJson) {
    }

    public void requestAllProductInfo(Activity activity, String channelName) {
    }

    public void queryChannelMissOrder(Activity activity, String channelName) {
    }
}
