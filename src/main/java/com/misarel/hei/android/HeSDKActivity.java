/*
 * Base activity for games: each lifecycle, activity-result, permission, configuration and
 * saved-state callback first calls the platform's super method and then hands the same activity,
 * plus any arguments, to the HeSDKCoreHelper singleton. A game that extends it only has to call
 * super in its own overrides for the helper to see every event.
 */
package com.misarel.hei.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import com.misarel.hei.android.helper.HeSDKCoreHelper;

/**
 * 基于 HE SDK 接入，主Activity 基类。
 *  接入方法：
 *   直接 extends 该Activity.
 *   生命周期回调均转发给 HeSDKCoreHelper。
 */

public class HeSDKActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content view is set; subclasses calling super.onCreate first get
        // this before their setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The helper is notified after the window feature is set but before the subclass builds
        // its content.
        HeSDKCoreHelper.getInstance().onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HeSDKCoreHelper.getInstance().onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HeSDKCoreHelper.getInstance().onNewIntent(this,intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HeSDKCoreHelper.getInstance().onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from this activity, such as sign-in screens, reach the SDK
        // only through this forwarding.
        HeSDKCoreHelper.getInstance().onActivityResult(this,requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HeSDKCoreHelper.getInstance().onDestroy(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        HeSDKCoreHelper.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        HeSDKCoreHelper.getInstance().onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        HeSDKCoreHelper.getInstance().onStop(this);
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity, so the helper is notified after
        // finishing has already been requested.
        super.onBackPressed();
        HeSDKCoreHelper.getInstance().onBackPressed(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HeSDKCoreHelper.getInstance().onConfigurationChanged(this,newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HeSDKCoreHelper.getInstance().onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
         // Runs after super, so the helper can add its own entries to the same bundle the platform
         // saves.
         HeSDKCoreHelper.getInstance().onSaveInstanceState(this,outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        HeSDKCoreHelper.getInstance().onRestoreInstanceState(this,savedInstanceState);
    }
}
