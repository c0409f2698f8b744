/*
 * Connects the host's application and activity lifecycle to the pay and account adapters of the
 * "googleplay" channel. onCreateApplication looks up that channel adapter and keeps its pay and
 * account adapters only when they are the Google Play types. The activity callbacks then forward
 * create, resume, pause and destroy to the pay adapter, and activity results to the account
 * adapter; the other callbacks do nothing. onCreateApplication therefore has to run before any
 * activity callback, since those use the fields it sets.
 */
package com.misarel.hei.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.misarel.hei.account.AccountAdapterGooglePlay;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.pay.PayAdapterGooglePlay;

public class BasicAdapterGooglePlay extends BasicAdapterBase {

    /**
     * Set only in onCreateApplication, and left null when the channel's adapter is a different
     * type.
     */
    private PayAdapterGooglePlay payAdapter;
    private AccountAdapterGooglePlay accountAdapter;

    @Override
    public void onCreateApplication(Application application) {
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter("googleplay");
        if (channelAdapter.getPayAdapter() instanceof PayAdapterGooglePlay) {
            payAdapter = (PayAdapterGooglePlay) channelAdapter.getPayAdapter();
        }

        if (channelAdapter.getAccountAdapter() instanceof AccountAdapterGooglePlay) {
            accountAdapter = (AccountAdapterGooglePlay) channelAdapter.getAccountAdapter();
        }

    }

    @Override
    public void attachBaseContextApplication(Application application, Context context) {

    }

    @Override
    public void onCreate(Activity activity) {
        payAdapter.init(activity);
    }

    @Override
    public void onResume(Activity activity) {
        payAdapter.resume(activity);
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {
        payAdapter.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        payAdapter.destory(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results go only to the account adapter; the pay adapter is not given them here.
        accountAdapter.onActivityResult(activity, requestCode, resultCode, data);

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[]
            permissions, int[] grantResults) {

    }
}
