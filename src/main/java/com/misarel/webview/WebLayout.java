package com.misarel.webview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.just.agentweb.IWebLayout;

/**
 * Hands AgentWeb a view tree built from resources looked up by name, so a layout
 * "fragment_twk_web" and an id "webView" must exist in the app package.
 */
public class WebLayout implements IWebLayout {
    private final LinearLayout mTwinklingRefreshLayout;
    private WebView mWebView = null;
    private Activity mActivity;

    public WebLayout(Activity cocos2dxActivity) {
        String pkg = cocos2dxActivity.getPackageName();
        // getIdentifier returns 0 for a missing name, and inflating id 0 throws.
        int id = cocos2dxActivity.getResources().getIdentifier("fragment_twk_web","layout", pkg);
        this.mActivity = cocos2dxActivity;
        // The layout's root must be a LinearLayout or the cast fails.
        mTwinklingRefreshLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(id,null);
        mWebView = mTwinklingRefreshLayout.findViewById(cocos2dxActivity.getResources().getIdentifier("webView","id",pkg));
    }
    @NonNull
    @Override
    public ViewGroup getLayout() {
        return mTwinklingRefreshLayout;
    }

    @Nullable
    @Override
    public WebView getWebView() {
        return mWebView;
    }

}
