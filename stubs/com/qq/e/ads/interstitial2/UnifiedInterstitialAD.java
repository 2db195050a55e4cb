// Stand-in for the GDT ad SDK (com.qq.e.*), not the library: only the members this app calls, written from its callers.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.PlaceholderAd;

/**
 * An interstitial ad. loadAD reports, on the main thread, onNoAD for a blank unit id, otherwise
 * onADReceive, onVideoCached and onRenderSuccess. show() then opens a dialog holding the
 * placeholder with a close control and reports onADOpened and onADExposure; a tap on the ad goes to
 * PlaceholderAd.click, and the dialog's closing (close control or back) reports onADClosed.
 */
public class UnifiedInterstitialAD {

    private static final int WIDTH_DP = 300;
    private static final int HEIGHT_DP = 250;

    private final Activity activity;
    private final String unitId;
    private final UnifiedInterstitialADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadConfirmListener downloadConfirmListener;
    private boolean received;

    public UnifiedInterstitialAD(Activity activity, String unitId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.unitId = unitId;
        this.listener = listener;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener downloadConfirmListener) {
        this.downloadConfirmListener = downloadConfirmListener;
    }

    public void loadAD() {
        handler.post(() -> {
            if (PlaceholderAd.isBlank(unitId)) {
                listener.onNoAD(PlaceholderAd.noAd());
                return;
            }
            received = true;
            listener.onADReceive();
            listener.onVideoCached();
            listener.onRenderSuccess();
        });
    }

    /** Does nothing before onADReceive. */
    public void show() {
        if (!received) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout ad = new FrameLayout(activity);
        PlaceholderAd.fill(ad);
        ad.setOnClickListener(v -> PlaceholderAd.click(activity, downloadConfirmListener, listener::onADClicked));
        PlaceholderAd.addControl(ad, "Close").setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(ad, new ViewGroup.LayoutParams(
                PlaceholderAd.dp(activity, WIDTH_DP), PlaceholderAd.dp(activity, HEIGHT_DP)));
        dialog.setOnDismissListener(d -> listener.onADClosed());

        dialog.show();
        listener.onADOpened();
        listener.onADExposure();
    }
}
