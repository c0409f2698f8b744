package com.misarel.hei.android;

import android.app.Application;

import com.misarel.hei.android.helper.HeSDKCoreHelper;

/**
 * The app's Application: starts the SDK before any activity.
 */
public class HeSDKApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        HeSDKCoreHelper.getInstance().onCreateApplication(this);
    }
}
