/* Stand-in for AgentWeb's web layout (see AgentWeb): the view tree to show and the WebView in it. */
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

public interface IWebLayout {
    ViewGroup getLayout();

    WebView getWebView();
}
