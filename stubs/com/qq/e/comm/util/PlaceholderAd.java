// Stand-in for the GDT ad SDK (com.qq.e.*), not the library: only the members this app calls, written from its callers.
package com.qq.e.comm.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

/**
 * Not part of the SDK: what the stand-in's splash, interstitial and native ads share. The ad itself
 * is a solid block with the word "Ad" in its centre; a request never goes to the network. The ads
 * deliver every callback later on the main thread, as the SDK does.
 */
public final class PlaceholderAd {

    /** Error code sent with onNoAD: the request had a blank unit (position) id. */
    public static final int NO_AD = 5004;

    /** The scene passed to onDownloadConfirm: the user tapped the ad. */
    private static final int SCENE_CLICK = 1;
    private static final String DOWNLOAD_TEXT = "Placeholder app: the app that this ad downloads";

    private static final int BACKGROUND_COLOR = 0xFFFFD54F;
    private static final int TEXT_COLOR = 0xFF424242;

    private PlaceholderAd() {
    }

    public static boolean isBlank(String unitId) {
        return unitId == null || unitId.isEmpty();
    }

    public static AdError noAd() {
        return new AdError(NO_AD, "No ad: the unit id is blank");
    }

    /** Paints the frame in the ad colour and puts "Ad" in its centre. */
    public static void fill(FrameLayout frame) {
        frame.setBackgroundColor(BACKGROUND_COLOR);
        TextView label = new TextView(frame.getContext());
        label.setText("Ad");
        label.setTextColor(TEXT_COLOR);
        label.setTextSize(24);
        label.setGravity(Gravity.CENTER);
        frame.addView(label, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A tap on an ad. An ad with a DownloadConfirmListener set is taken as one that downloads an app: the listener
     * is asked (the activity, a text naming the download, a callback) and the click is reported once the user
     * confirms; a cancel reports nothing. Without one the click is reported at once. Nothing is downloaded.
     */
    public static void click(Context context, DownloadConfirmListener confirm, Runnable reportClick) {
        if (confirm == null || !(context instanceof Activity)) {
            reportClick.run();
            return;
        }
        confirm.onDownloadConfirm((Activity) context, SCENE_CLICK, DOWNLOAD_TEXT, new DownloadConfirmCallBack() {
            @Override
            public void onConfirm() {
                reportClick.run();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /** Adds a small text control (close, skip) in the frame's top end corner and returns it. */
    public static TextView addControl(FrameLayout frame, String text) {
        TextView control = new TextView(frame.getContext());
        control.setText(text);
        control.setTextColor(TEXT_COLOR);
        control.setTextSize(14);
        int padding = dp(frame.getContext(), 8);
        control.setPadding(padding, padding, padding, padding);
        frame.addView(control, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        return control;
    }

    public static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
