/*
 * Stand-in for AgentWeb (com.just.agentweb, not served), a WebView wrapper: the builder puts the
 * WebView (the IWebLayout's, else a new one) into the parent with JavaScript on and the clients
 * given; the loader loads by GET or POST and stops; back() walks the WebView's history; the
 * life cycle is forwarded to the WebView. Indicator, camera, security, error page and other-app
 * settings are accepted and not acted on.
 */
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AgentWeb {
    public enum SecurityType { STRICT_CHECK }

    private final ViewGroup layout;
    private final WebView webView;

    private AgentWeb(AgentBuilder builder) {
        if (builder.webLayout != null) {
            layout = builder.webLayout.getLayout();
            webView = builder.webLayout.getWebView();
        } else {
            webView = new WebView(builder.activity);
            layout = webView;
        }
        // AgentWeb's default settings also turn on DOM storage and more; this stub turns on only
        // JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        // AgentWeb wraps the given clients in its own default ones; this stub sets them on the
        // WebView unchanged.
        if (builder.webViewClient != null) {
            webView.setWebViewClient(builder.webViewClient);
        }
        if (builder.webChromeClient != null) {
            webView.setWebChromeClient(builder.webChromeClient);
        }
        builder.parent.addView(layout, builder.layoutParams);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public WebCreator getWebCreator() {
        return new WebCreator();
    }

    public UrlLoader getUrlLoader() {
        return new UrlLoader();
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    /** One step back through the web history; false when there is none. */
    public boolean back() {
        if (!webView.canGoBack()) {
            return false;
        }
        webView.goBack();
        return true;
    }

    public void destroy() {
        getWebLifeCycle().onDestroy();
    }

    public class WebCreator {
        public WebView getWebView() {
            return webView;
        }
    }

    public class UrlLoader {
        public void loadUrl(String url) {
            webView.loadUrl(url);
        }

        public void postUrl(String url, byte[] params) {
            webView.postUrl(url, params);
        }

        public void stopLoading() {
            webView.stopLoading();
        }
    }

    public class WebLifeCycle {
        public void onPause() {
            webView.onPause();
        }

        public void onResume() {
            webView.onResume();
        }

        public void onDestroy() {
            if (layout.getParent() != null) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
            webView.destroy();
        }
    }

    public static class PreAgentWeb {
        private final AgentBuilder builder;
        private AgentWeb agentWeb;

        PreAgentWeb(AgentBuilder builder) {
            this.builder = builder;
        }

        /** Builds the WebView into its parent. */
        public PreAgentWeb ready() {
            if (agentWeb == null) {
                agentWeb = new AgentWeb(builder);
            }
            return this;
        }

        public AgentWeb get() {
            return ready().agentWeb;
        }
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private IWebLayout webLayout;
        private android.webkit.WebViewClient webViewClient;
        private android.webkit.WebChromeClient webChromeClient;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            return this;
        }

        public AgentBuilder setWebChromeClient(android.webkit.WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public AgentBuilder setWebViewClient(android.webkit.WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public AgentBuilder setMainFrameErrorView(int layoutRes, int clickViewId) {
            return this;
        }

        public AgentBuilder setSupportCamera(boolean supportCamera) {
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType type) {
            return this;
        }

        public AgentBuilder setWebLayout(IWebLayout webLayout) {
            this.webLayout = webLayout;
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
            return this;
        }

        /**
         * In AgentWeb this makes links with unknown schemes be intercepted rather than loaded;
         * here it changes nothing.
         */
        public AgentBuilder interceptUnkownUrl() {
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(this);
        }
    }
}
