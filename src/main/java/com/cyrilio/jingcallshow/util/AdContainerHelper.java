package com.cyrilio.jingcallshow.util;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.demo.kuky.thirdadpart.AdListener;
import com.demo.kuky.thirdadpart.AdManager;

/**
 * Shows a native express ad over a screen in its container, with a skip view that closes it.
 */
public class AdContainerHelper {

    public static void showAd(Activity activity, final FrameLayout container, final TextView skipView, String position) {
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeAllViews();
                container.setVisibility(View.GONE);
                skipView.setVisibility(View.GONE);
            }
        });
        // AdManager puts the ad into the container and makes it visible; the skip view follows it.
        AdManager.Companion.getInstance().showNativeExpress(activity, container, position, null, new AdListener() {
            @Override
            public void onAdShow() {
                container.setVisibility(View.VISIBLE);
                skipView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                container.setVisibility(View.GONE);
                skipView.setVisibility(View.GONE);
            }
        });
    }
}
