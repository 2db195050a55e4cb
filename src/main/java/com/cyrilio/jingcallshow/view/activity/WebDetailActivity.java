/*
 * Shows one web page full screen with a title, started through start(), which packs the title and
 * address into the intent that onCreate reads back. Links tapped in the page are loaded in the
 * same WebView instead of being handed to another app.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseActivity;

/**
 * Shows the page given by the "com.cyrilio.callshow.content_url" extra inside a WebView. The close
 * button finishes the activity.
 */
public class WebDetailActivity extends BaseActivity {

    /** Opens the page at url; the title names the screen. */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebDetailActivity.class);
        // The standard EXTRA_TITLE key carries the screen title, which onCreate puts into the
        // web_title text.
        intent.putExtra(Intent.EXTRA_TITLE, title);
        // This key must match the one read in onCreate, or the page address arrives as null.
        intent.putExtra("com.cyrilio.callshow.content_url", url);
        context.startActivity(intent);
    }

    private Button closeButton;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_net_load_dialog);

        // The address is read from the same extra key that start() wrote.
        String url = getIntent().getStringExtra("com.cyrilio.callshow.content_url");
        ((TextView) findViewById(R.id.web_title)).setText(getIntent().getStringExtra(Intent.EXTRA_TITLE));

        webView = findViewById(R.id.dialog_content);
        closeButton = findViewById(R.id.close_dialog);

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            // Both overloads load the link in this same WebView. The request-based one only loads
            // on API 21 and above.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                }

                // Returning true tells the WebView that the link was handled here, so it does not
                // open it elsewhere.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The WebView calls this String overload on systems below API 24 and the request
                // overload from API 24 on.
                view.loadUrl(url);
                return true;
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever screen started this one.
                WebDetailActivity.this.finish();
            }
        });
    }
}
