// Stand-in for the GDT ad SDK (com.qq.e.*), not the library: only the members this app calls, written from its callers.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.PlaceholderAd;

import java.util.Collections;
import java.util.List;

/**
 * Loads native express ads. A blank unit id gets onNoAD; any other gets one placeholder view in
 * onADLoaded, posted to the main thread.
 */
public class NativeExpressAD {

    public interface NativeExpressADListener {

        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> adViews);

        void onRenderFail(NativeExpressADView adView);

        void onRenderSuccess(NativeExpressADView adView);

        void onADExposure(NativeExpressADView adView);

        void onADClicked(NativeExpressADView adView);

        void onADClosed(NativeExpressADView adView);

        void onADLeftApplication(NativeExpressADView adView);

        void onADOpenOverlay(NativeExpressADView adView);

        void onADCloseOverlay(NativeExpressADView adView);
    }

    private final Context context;
    private final ADSize adSize;
    private final String unitId;
    private final NativeExpressADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoOption videoOption;

    public NativeExpressAD(Context context, ADSize adSize, String unitId, NativeExpressADListener listener) {
        this.context = context;
        this.adSize = adSize;
        this.unitId = unitId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
        this.videoOption = videoOption;
    }

    /** Whatever the count asked, one placeholder comes back. */
    public void loadAD(int count) {
        handler.post(() -> {
            if (PlaceholderAd.isBlank(unitId)) {
                listener.onNoAD(PlaceholderAd.noAd());
            } else {
                listener.onADLoaded(Collections.singletonList(new NativeExpressADView(context, adSize, listener)));
            }
        });
    }
}
