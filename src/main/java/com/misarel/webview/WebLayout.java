/*
 * Provides AgentWeb with the view tree for a web page through IWebLayout. The constructor inflates
 * a layout and finds its WebView, and both getters return those fixed instances. Both resources
 * are looked up by name at runtime with getIdentifier, which returns 0 when no resource of that
 * name exists in the app's package.
 */
package com.misarel.webview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.just.agentweb.IWebLayout;

public class WebLayout implements IWebLayout {
    private final LinearLayout mLayout;
    private WebView mWebView = null;
    private Activity mActivity;

    /**
     * The layout's root must be a LinearLayout, or the cast fails.
     */
    public WebLayout(Activity activity) {
        String pkg = activity.getPackageName();
        int id = activity.getResources().getIdentifier("fragment_twk_web","layout", pkg);
        this.mActivity = activity;
        // Inflating with a null parent gives a detached root that AgentWeb can attach where it
        // wants.
        mLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(id,null);
        mWebView = mLayout.findViewById(activity.getResources().getIdentifier("webView","id",pkg));
    }
    @NonNull
    @Override
    public ViewGroup getLayout() {
        return mLayout;
    }

    @Nullable
    @Override
    public WebView getWebView() {
        return mWebView;
    }

}
