// Stand-in for the GDT ad SDK (com.qq.e.*), not the library: only the members this app calls, written from its callers.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.PlaceholderAd;

/**
 * A full-screen splash ad. fetchAndShowIn reports, on the main thread: onNoAD for a blank unit id;
 * otherwise onADLoaded, puts the placeholder with a skip control into the container, then
 * onADPresent, onADExposure and onADTick(3000), (2000), (1000) one second apart, and onADDismissed
 * when the 3 seconds are over or the skip control is tapped. A tap on the ad: PlaceholderAd.click.
 */
public class SplashAD {

    private static final long SHOW_MS = 3000;
    private static final long TICK_MS = 1000;
    /** A fetched splash may be shown within this time (onADLoaded's expire timestamp). */
    private static final long EXPIRE_MS = 30 * 60 * 1000;

    private final Activity activity;
    private final String unitId;
    private final SplashADListener listener;
    private final int fetchDelay;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadConfirmListener downloadConfirmListener;
    private long millisLeft;
    private boolean dismissed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (millisLeft <= 0) {
                dismiss();
                return;
            }
            listener.onADTick(millisLeft);
            millisLeft -= TICK_MS;
            handler.postDelayed(this, TICK_MS);
        }
    };

    /** fetchDelay is the SDK's fetch timeout; the stand-in fetches nothing, so it is only kept. */
    public SplashAD(Activity activity, String unitId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.unitId = unitId;
        this.listener = listener;
        this.fetchDelay = fetchDelay;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener downloadConfirmListener) {
        this.downloadConfirmListener = downloadConfirmListener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        handler.post(() -> {
            if (PlaceholderAd.isBlank(unitId)) {
                listener.onNoAD(PlaceholderAd.noAd());
                return;
            }
            listener.onADLoaded(SystemClock.elapsedRealtime() + EXPIRE_MS);

            FrameLayout ad = new FrameLayout(activity);
            PlaceholderAd.fill(ad);
            ad.setOnClickListener(v -> PlaceholderAd.click(activity, downloadConfirmListener, listener::onADClicked));
            PlaceholderAd.addControl(ad, "Skip").setOnClickListener(v -> dismiss());
            container.addView(ad, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            listener.onADPresent();
            listener.onADExposure();
            millisLeft = SHOW_MS;
            tick.run();
        });
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacks(tick);
        listener.onADDismissed();
    }
}
