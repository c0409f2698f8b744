/*
 * Hook points that HeSDKCoreHelper calls for every configured channel. Each is left empty, so a
 * channel subclass overrides only the ones it needs. The application hooks run from
 * HeSDKCoreHelper.onCreateApplication. The activity hooks mirror the Activity callbacks of the
 * same name, with the activity as the first argument.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A channel's application and activity lifecycle hooks; each does nothing unless a channel needs
 * it.
 */
public abstract class BasicAdapterBase {
    public void onCreateApplication(Application application) {
    }

    /**
     * Called during the Application's onCreate, not from attachBaseContext, with
     * application.getBaseContext() as the context, and always before onCreateApplication.
     */
    public void attachBaseContextApplication(Application application, Context context) {
    }

    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onBackPressed(Activity activity) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }
}
