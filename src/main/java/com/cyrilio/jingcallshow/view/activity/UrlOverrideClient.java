/*
 * Keeps navigation inside the WebView: each override loads the requested URL into the same view
 * and returns true, so no outside app handles the link.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.annotation.TargetApi;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class UrlOverrideClient extends WebViewClient {
    UrlOverrideClient() {
    }

    @Override
    @TargetApi(21)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (view != null) {
            view.loadUrl(String.valueOf(request != null ? request.getUrl() : null));
        }

        return true;
    }

    /**
     * The string-URL overload is used on older API levels and behaves the same way.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (view != null) {
            view.loadUrl(url);
        }

        return true;
    }
}
