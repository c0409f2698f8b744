/*
 * A lazily created singleton, started from HeSDKApplication.onCreate. It has the builder read its
 * config, collects the basic adapter of each channel that has one, and runs their application
 * hooks. Each activity hook then loops over that list in configuration order. Nothing reaches the
 * adapters unless the activity calls the matching method here. Permission results are also passed
 * to the registered SdkClient, after all the adapters.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.common.SdkClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the SDK with the application and hands every activity lifecycle call on to each
 * configured channel's basic adapter.
 */
public class HeSDKCoreHelper {
    private static HeSDKCoreHelper instance;
    /**
     * Filled only by onCreateApplication; until then every activity hook does nothing.
     */
    private final List<BasicAdapterBase> basicAdapters = new ArrayList<>();
    private SdkClient sdkClient;

    public static HeSDKCoreHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKCoreHelper();
        }
        return instance;
    }

    /** Reads the assets config into the builder and starts each channel's basic adapter. */
    public void onCreateApplication(Application application) {
        // Must run first, because ChannelAdapterFactory reads the application and getSdkLibs from
        // the builder and builds nothing without them.
        HeSDKBuilder.getInstance().create(application);
        // Cleared so that a second call does not register each adapter twice.
        basicAdapters.clear();
        // Follows the order of getSdkLibs, so adapters are called in the order the channels are
        // configured. A channel with no basic adapter is skipped.
        for (String channel : HeSDKBuilder.getInstance().getSdkLibs()) {
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channel);
            if (adapter != null && adapter.getBasicAdapter() != null) {
                basicAdapters.add(adapter.getBasicAdapter());
            }
        }
        // Every adapter is collected before any hook runs. Each then gets
        // attachBaseContextApplication followed by onCreateApplication, one adapter after another.
        for (BasicAdapterBase basic : basicAdapters) {
            basic.attachBaseContextApplication(application, application.getBaseContext());
            basic.onCreateApplication(application);
        }
    }

    /** The client that permission results go back to. */
    public void setSdkClient(SdkClient client) {
        // Only one client is kept: a later call replaces it, and null stops the forwarding.
        sdkClient = client;
    }

    public void onCreate(Activity activity) {
        for (BasicAdapterBase basic : basicAdapters) basic.onCreate(activity);
    }

    public void onResume(Activity activity) {
        for (BasicAdapterBase basic : basicAdapters) basic.onResume(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (BasicAdapterBase basic : basicAdapters) basic.onNewIntent(activity, intent);
    }

    public void onPause(Activity activity) {
        for (BasicAdapterBase basic : basicAdapters) basic.onPause(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (BasicAdapterBase basic : basicAdapters) basic.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onDestroy(Activity activity) {
        for (BasicAdapterBase basic : basicAdapters) basic.onDestroy(activity);
    }

    public void onStart(Activity activity) {
        for (BasicAdapterBase basic : basicAdapters) basic.onStart(activity);
    }

    public void onRestart(Activity activity) {
        for (BasicAdapterBase basic : basicAdapters) basic.onRestart(activity);
    }

    public void onStop(Activity activity) {
        for (BasicAdapterBase basic : basicAdapters) basic.onStop(activity);
    }

    public void onBackPressed(Activity activity) {
        for (BasicAdapterBase basic : basicAdapters) basic.onBackPressed(activity);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (BasicAdapterBase basic : basicAdapters) {
            basic.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        // The client hears the permission result only after every channel adapter has handled it.
        if (sdkClient != null) {
            sdkClient.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        for (BasicAdapterBase basic : basicAdapters) basic.onConfigurationChanged(activity, newConfig);
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        for (BasicAdapterBase basic : basicAdapters) basic.onSaveInstanceState(activity, outState);
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        for (BasicAdapterBase basic : basicAdapters) basic.onRestoreInstanceState(activity, savedInstanceState);
    }
}
