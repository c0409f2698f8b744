/*
 * The host's WebView (Robolectric's loads no pages, and drops a POST): prints each page the app's
 * web view is asked to load, GET or POST with its body, and keeps the last POST for a reader.
 */
package org.cocos2dx.host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.Map;

@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
    private String postedUrl;
    private String postedBody;

    @Override
    @Implementation
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        System.out.println("webView GET " + url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedBody = new String(postData, StandardCharsets.UTF_8);
        System.out.println("webView POST " + url + " " + postedBody);
    }

    public String getPostedUrl() {
        return postedUrl;
    }

    public String getPostedBody() {
        return postedBody;
    }
}
