/*
 * Shows the web page for one ringtone id. Companion.start puts the id into the intent. onCreate
 * configures the WebView and loads the URL that RingtoneUrls builds from that id.
 * UrlOverrideClient keeps followed links inside the same WebView, the loading view is hidden once
 * progress passes 70, and the back icon finishes the activity.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.RingtoneUrls;
import com.cyrilio.jingcallshow.base.BaseActivity;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * @desc 在线铃声
 */
public final class RingtoneOnlineActivity extends BaseActivity {
    public static final Companion Companion = new Companion();
    /**
     * Maps view id to view for _$_findCachedViewById. It is created on the first lookup.
     */
    private HashMap _$_findViewCache;

    @Override
    protected boolean shouldHideStatusBar() {
        return true;
    }

    /**
     * Looks each id up once and caches it. A null result is looked up again on later calls.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_online);
        initWebView();
        initBackButton();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private final void initWebView() {
        WebSettings settings = ((WebView) _$_findCachedViewById(R.id.content)).getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Lets the page use file URLs. JavaScript, pop-up windows and geolocation are also
        // switched on in this block.
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // A wide viewport combined with overview mode zooms the page out so its full width fits
        // the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setGeolocationEnabled(true);
        settings.setSupportZoom(true);
        // Pinch zoom works, but the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every load fetch from the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebView webView = (WebView) this._$_findCachedViewById(R.id.content);
        webView.setWebViewClient(new UrlOverrideClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The loading view is hidden once progress passes 70, before the page finishes,
                // and nothing shows it again.
                if (newProgress > 70) {
                    RingtoneOnlineActivity.this._$_findCachedViewById(R.id.loading).setVisibility(View.GONE);
                }

            }
        });
        // The extra is null if the activity was started without it, and the value is passed to
        // buildUrl as it is.
        String ringtoneId = getIntent().getStringExtra("ringtoneId");
        ((WebView) _$_findCachedViewById(R.id.content)).loadUrl(RingtoneUrls.INSTANCE.buildUrl(ringtoneId));
    }

    private final void initBackButton() {
        ((ImageView) _$_findCachedViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
    }

    public static final class Companion {
        public final void start(Context context, String id) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // A blank id, such as "" or "  ", starts no activity and gives no feedback.
            if (!StringsKt.isBlank(id)) {
                Intent it = new Intent(context, RingtoneOnlineActivity.class);
                it.putExtra("ringtoneId", id);
                context.startActivity(it);
            }
        }

        private Companion() {
        }
    }
}
