// Stand-in for the GDT ad SDK (com.qq.e.*), not the library: only the members this app calls, written from its callers.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.PlaceholderAd;

/**
 * One native express ad: the placeholder with a close control. render() reports onRenderSuccess,
 * and the first time it is both rendered and attached to a window it reports onADExposure. A tap
 * on it goes to PlaceholderAd.click, a tap on the close control reports onADClosed.
 */
public class NativeExpressADView extends FrameLayout {

    /** Height given for ADSize.AUTO_HEIGHT. */
    private static final int AUTO_HEIGHT_DP = 100;

    private final NativeExpressAD.NativeExpressADListener listener;
    private final AdData boundData = new PlaceholderData();
    private NativeExpressMediaListener mediaListener;
    private DownloadConfirmListener downloadConfirmListener;
    private boolean rendered;
    private boolean exposed;

    NativeExpressADView(Context context, ADSize adSize, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        int width = adSize.width == ADSize.FULL_WIDTH
                ? ViewGroup.LayoutParams.MATCH_PARENT : PlaceholderAd.dp(context, adSize.width);
        int height = PlaceholderAd.dp(context, adSize.height == ADSize.AUTO_HEIGHT ? AUTO_HEIGHT_DP : adSize.height);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        PlaceholderAd.fill(this);
        setOnClickListener(v -> PlaceholderAd.click(context, downloadConfirmListener, () -> listener.onADClicked(this)));
        PlaceholderAd.addControl(this, "Close").setOnClickListener(v -> listener.onADClosed(this));
    }

    public AdData getBoundData() {
        return boundData;
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener downloadConfirmListener) {
        this.downloadConfirmListener = downloadConfirmListener;
    }

    public void render() {
        rendered = true;
        listener.onRenderSuccess(this);
        reportExposure();
    }

    public void destroy() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportExposure();
    }

    private void reportExposure() {
        if (rendered && !exposed && isAttachedToWindow()) {
            exposed = true;
            listener.onADExposure(this);
        }
    }

    /** The placeholder is a plain (not video) ad and has no properties. */
    private static final class PlaceholderData implements AdData {

        @Override
        public String getTitle() {
            return "Ad";
        }

        @Override
        public String getDesc() {
            return "Placeholder ad";
        }

        @Override
        public int getAdPatternType() {
            return 1;
        }

        @Override
        public <T> T getProperty(Class<T> type) {
            return null;
        }
    }
}
