/*
 * Chooses an ad unit for a named position from the configuration held by AdRepository and loads it
 * as a splash, interstitial or native express ad through the Tencent ad SDK. Each public show
 * method first runs findAdUnit, which reports any rejection to the caller's AdListener and returns
 * null. Otherwise the matching load method builds the SDK object, forwards its callbacks to that
 * listener, toggles the container's visibility and raises the stored show count under the position
 * key. The single instance keeps only the latest splash and interstitial objects. Any unit with a
 * non-zero need_to_confirm gets the shared download-confirmation handler.
 */
package com.demo.kuky.thirdadpart

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.demo.kuky.thirdadpart.entities.AdUnit
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.nativ.NativeExpressMediaListener
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.compliance.DownloadConfirmListener
import com.qq.e.comm.pi.AdData.VideoPlayer
import com.qq.e.comm.util.AdError
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

class AdManager {

    companion object {

        /**
         * Volatile makes the instance written inside the lock visible to threads that read it
         * without taking the lock.
         */
        @Volatile
        private var INSTANCE: AdManager? = null

        private val defaultListener: AdListener = object : AdListener() {}

        /**
         * Double-checked locking: the second null check inside synchronized stops two threads that
         * both saw null from each creating an instance.
         */
        fun getInstance(): AdManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: AdManager().apply {
                    INSTANCE = this
                }
            }
        }
    }

    /**
     * Each loadSplash call replaces this, and the splash callbacks read the field rather than a
     * local.
     */
    private var splashAd: SplashAD? = null

    /**
     * Each loadInterstitial call replaces this, and onADReceive and the polling thread read the
     * field.
     */
    private var interstitialAd: UnifiedInterstitialAD? = null

    private val downloadConfirmListener: DownloadConfirmListener = DownloadConfirmHandler

    /**
     * Divides by the system density and adds 0.5 so a later toInt() rounds to nearest, e.g. 1081
     * px at density 3 gives 360.33 + 0.5 = 360.83, which becomes 360.
     */
    private fun pxToDp(pxValue: Float): Float {
        val scale = Resources.getSystem().displayMetrics.density
        return pxValue / scale + 0.5f
    }

    /**
     * Starts the fetch straight into adContainer and returns the configured bottom space at once,
     * before any callback has fired; a null splash_bottom_space counts as 0.
     */
    private fun loadSplash(activity: Activity, adUnit: AdUnit, adContainer: ViewGroup, positionTag: String, adListener: AdListener): Int {
        splashAd = SplashAD(activity, adUnit.ad_unit_id, object : SplashADListener {
            override fun onADExposure() {
                adContainer.visibility = View.VISIBLE
                // positionTag here is already the position key, so this raises the same counter
                // that findAdUnit reads.
                AdRepository.increaseShowCount(activity, positionTag)
                Log.i("AdLoader", "Tencent, onADExposure")
            }

            override fun onADClicked() {
                adListener.onAdClicked()
                Log.i("AdLoader", "Tencent, onADClicked")
            }

            override fun onADDismissed() {
                adContainer.visibility = View.GONE
                adListener.onAdClosed()
                Log.i("AdLoader", "Tencent, onADDismissed")
            }

            override fun onADLoaded(expireTimestamp: Long) {
                Log.i("AdLoader", "Tencent, onADLoaded: $expireTimestamp")

                // The confirmation listener is attached only once the ad has loaded, and only for
                // units that ask for it.
                if (adUnit.need_to_confirm != 0) {
                    splashAd?.setDownloadConfirmListener(downloadConfirmListener)
                }
            }

            override fun onADPresent() {
                adContainer.visibility = View.VISIBLE
                adListener.onAdShow(adUnit.splash_bottom_space ?: 0)
                Log.i("AdLoader", "Tencent, onADPresent")
            }

            override fun onADTick(millisUntilFinished: Long) {
                Log.i("AdLoader", "Tencent, onADTick: $millisUntilFinished")
            }

            override fun onNoAD(adError: AdError?) {
                adListener.onNoAd()
                adContainer.visibility = View.GONE
                Log.i("AdLoader", "Tencent, onNoAD: msg::${adError?.errorMsg}, code::${adError?.errorCode}")
            }
        }, 0)

        splashAd?.fetchAndShowIn(adContainer)
        return adUnit.splash_bottom_space ?: 0
    }

    /**
     * Runs its checks in a fixed order, and every rejection calls exactly one listener method
     * before returning null, so callers only need to act on a non-null unit.
     */
    private fun findAdUnit(context: Context, positionTag: String, adListener: AdListener, platform: String = "tencent"): AdUnit? {
        if (AdRepository.isAdDisabled(context)) {
            adListener.onAdDisabled()
            return null
        }

        val adEntities = AdRepository.getAdEntities(context)
        if (adEntities.isEmpty()) {
            adListener.onNoAd()
            return null
        }

        // Only the stored position is lowercased, so positionTag must already be lowercase to
        // match.
        val adEntity = adEntities.firstOrNull {
            it.position.lowercase(Locale.getDefault()) == positionTag
        }

        if (adEntity == null) {
            adListener.onNoAd()
            return null
        }

        // Takes the first unit whose platform equals the given one, by default "tencent"; later
        // units for the same platform are ignored.
        val adUnit = adEntity.units.firstOrNull {
            it.platform == platform
        }

        if (adUnit == null || adUnit.ad_unit_id.isBlank() || adUnit.quantity <= 0) {
            adListener.onNoAd()
            return null
        }

        // Rejects when the count exceeds max, e.g. with max = 3 a count of 3 still passes and 4 is
        // rejected; a max of 0 or less turns the position off.
        val seen = AdRepository.getShowCount(context, AdRepository.getPositionKey(positionTag))
        if (seen > adEntity.max || adEntity.max <= 0) {
            adListener.onNoAd()
            return null
        }

        val adUnitCount = adUnit.quantity
        if (adUnitCount == 0) {
            adListener.onNoAd()
            return null
        }

        return adUnit
    }

    /**
     * Builds a one-line summary of the bound ad data for logging and gives null when the view has
     * no bound data; for pattern type 2 it also appends the VideoPlayer state.
     */
    private fun buildNativeAdInfo(view: NativeExpressADView): String? {
        return with(view.boundData) {
            if (this != null) {
                StringBuilder().apply {
                    append("title:")
                    append(this@with.title)
                    append(",")
                    append("desc:")
                    append(this@with.desc)
                    append(",")
                    append("patternType:")
                    append(this@with.adPatternType)
                    if (this@with.adPatternType == 2) {
                        append(", video info: ")
                        append(buildVideoPlayerInfo(this@with.getProperty(VideoPlayer::class.java)))
                    }
                }.toString()
            } else {
                null
            }
        }
    }

    /**
     * Gives null for a null player; the inner return leaves the whole function with the formatted
     * string.
     */
    private fun buildVideoPlayerInfo(player: VideoPlayer?): String? {
        return player?.let {
            return "{state:${it.videoState},duration:${it.duration},position:${it.currentPosition}}"
        }
    }

    private fun loadInterstitial(activity: Activity, adUnit: AdUnit, positionTag: String, adListener: AdListener) {
        // Written by the SDK callbacks (true: received, false: no ad) and polled by the background
        // thread below; null while loading.
        val isLoadingSuccess = AtomicReference<Boolean?>(null)
        // The field is set before loadAD so that onADReceive can attach the confirmation listener
        // to it.
        interstitialAd = UnifiedInterstitialAD(activity, adUnit.ad_unit_id, object : UnifiedInterstitialADListener {
            override fun onADClicked() {
                adListener.onAdClicked()
            }

            override fun onADClosed() {
                adListener.onAdClosed()
            }

            override fun onADExposure() {}

            override fun onADLeftApplication() {}

            override fun onADOpened() {
                adListener.onAdShow()
            }

            override fun onADReceive() {
                isLoadingSuccess.set(true)

                if (adUnit.need_to_confirm != 0) {
                    interstitialAd?.setDownloadConfirmListener(downloadConfirmListener)
                }
            }

            override fun onNoAD(adError: AdError?) {
                // The listener hears onNoAd here, so on false the polling thread only stops and
                // shows nothing.
                isLoadingSuccess.set(false)
                adListener.onNoAd()
            }

            override fun onRenderFail() {}

            override fun onRenderSuccess() {}

            override fun onVideoCached() {
                Log.i("AdLoader", "onVideoCached")
            }
        })

        interstitialAd?.loadAD()

        // Wait in the background until the ad is received, then show it on the UI thread
        thread {
            // Polling ends once onADReceive or onNoAD sets the result. Here the count rises when
            // show() is called, not on exposure.
            do {
                Thread.sleep(200)
            } while (isLoadingSuccess.get() == null)

            // Only a received ad is shown.
            if (isLoadingSuccess.get() == true) activity.runOnUiThread {
                interstitialAd?.show()
                AdRepository.increaseShowCount(activity, positionTag)
            }
        }
    }

    /**
     * adWidth is in pixels and is turned into dp for the SDK, e.g. 720 px at density 2 gives 360
     * dp; null asks for full width, and the height is always automatic.
     */
    private fun loadNativeExpress(context: Context, adUnit: AdUnit, adContainer: ViewGroup, positionTag: String, adWidth: Int?, adListener: AdListener) {
        val adSize = if (adWidth != null) {
            val realWidth = pxToDp(adWidth.toFloat()).toInt()
            ADSize(realWidth, ADSize.AUTO_HEIGHT)
        } else {
            ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT)
        }
        val adm = NativeExpressAD(context, adSize, adUnit.ad_unit_id, object : NativeExpressAD.NativeExpressADListener {
            override fun onADCloseOverlay(p0: NativeExpressADView?) {}

            override fun onADLeftApplication(p0: NativeExpressADView?) {}

            override fun onADLoaded(views: MutableList<NativeExpressADView>?) {
                // An empty or null list returns without notifying the listener.
                if (views.isNullOrEmpty()) {
                    return
                }
                if (adContainer.visibility != View.VISIBLE) {
                    adContainer.visibility = View.VISIBLE
                }
                // Clearing first keeps a single ad in the container when it is reused.
                if (adContainer.childCount > 0) {
                    adContainer.removeAllViews()
                }

                // Only the first returned view is used, matching the request for one ad.
                val adView = views[0]
                Log.i("AdLoader", "onADLoaded, video info: ${buildNativeAdInfo(adView)}")
                // The media listener is attached only to pattern type 2 ads and only logs player
                // state.
                if (adView.boundData.adPatternType == 2) {
                    adView.setMediaListener(object : NativeExpressMediaListener {
                        override fun onVideoCached(p0: NativeExpressADView?) {
                            Log.i("AdLoader", "onVideoCached")
                        }

                        override fun onVideoComplete(p0: NativeExpressADView) {
                            Log.i("AdLoader", "onVideoComplete: ${buildVideoPlayerInfo(p0.boundData.getProperty(VideoPlayer::class.java))}")

                        }

                        override fun onVideoError(p0: NativeExpressADView?, p1: AdError?) {
                            Log.i("AdLoader", "onVideoError")
                        }

                        override fun onVideoInit(p0: NativeExpressADView) {
                            Log.i("AdLoader", "onVideoInit: ${buildVideoPlayerInfo(p0.boundData.getProperty(VideoPlayer::class.java))}")

                        }

                        override fun onVideoLoading(p0: NativeExpressADView?) {
                            Log.i("AdLoader", "onVideoLoading")
                        }

                        override fun onVideoPageClose(p0: NativeExpressADView?) {
                            Log.i("AdLoader", "onVideoPageClose")
                        }

                        override fun onVideoPageOpen(p0: NativeExpressADView?) {
                            Log.i("AdLoader", "onVideoPageOpen")
                        }

                        override fun onVideoPause(p0: NativeExpressADView) {
                            Log.i("AdLoader", "onVideoPause: ${buildVideoPlayerInfo(p0.boundData.getProperty(VideoPlayer::class.java))}")
                        }

                        override fun onVideoReady(p0: NativeExpressADView?, p1: Long) {
                            Log.i("AdLoader", "onVideoReady")
                        }

                        override fun onVideoStart(p0: NativeExpressADView) {
                            Log.i("AdLoader", "onVideoStart: ${buildVideoPlayerInfo(p0.boundData.getProperty(VideoPlayer::class.java))}")
                        }

                    })
                }

                // The view must be in the container before render(); onAdShow follows the render
                // call without waiting for onRenderSuccess.
                adContainer.addView(adView)
                adView.render()

                adListener.onAdShow()

                if (adUnit.need_to_confirm != 0) {
                    // Targets the same first view that was added to the container.
                    views.firstOrNull()?.setDownloadConfirmListener(downloadConfirmListener)
                }
            }

            override fun onADClicked(p0: NativeExpressADView?) {
                adListener.onAdClicked()
            }

            // Destroys the closed view and clears and hides the container only when it still has
            // children.
            override fun onADClosed(adView: NativeExpressADView?) {
                adListener.onAdClosed()
                adView?.destroy()

                if (adContainer.childCount > 0) {
                    adContainer.removeAllViews()
                    adContainer.visibility = View.GONE
                }
            }

            override fun onADExposure(view: NativeExpressADView?) {
                // The count rises on exposure, not on load, so loaded but unseen ads do not use up
                // the cap.
                AdRepository.increaseShowCount(context, positionTag)
            }

            override fun onADOpenOverlay(p0: NativeExpressADView?) {}

            override fun onNoAD(adError: AdError?) {
                adListener.onNoAd()
            }

            override fun onRenderFail(p0: NativeExpressADView?) {
                // A render failure is reported as onNoAd, which can come after onAdShow has
                // already been sent.
                adListener.onNoAd()
            }

            override fun onRenderSuccess(p0: NativeExpressADView?) {}

        })

        // Video ads start playing automatically only on Wi-Fi and start muted.
        adm.setVideoOption(VideoOption.Builder()
            .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
            .setAutoPlayMuted(true)
            .build())

        // Requests a single ad.
        adm.loadAD(1)
    }

    /**
     * Returns [width, height] in pixels of the window's visible display frame, the area not
     * covered by system decorations.
     */
    private fun getScreenSize(activity: Activity): IntArray {
        val size = IntArray(2)
        val rect = Rect()

        activity.window.decorView.getWindowVisibleDisplayFrame(rect)
        size[0] = rect.width()
        size[1] = rect.height()

        return size
    }

    /**
     * Multiplies by the system density and adds 0.5 for rounding, e.g. 400 dp at density 3 gives
     * 1200.5, which becomes 1200 px.
     */
    private fun dpToPx(dpValue: Float): Float {
        val scale = Resources.getSystem().displayMetrics.density
        return dpValue * scale + 0.5f
    }

    // Return bottom space size required by Splash Ad
    fun showSplash(activity: Activity, adContainer: ViewGroup, positionTag: String, adListener: AdListener): Int {
        // Stays 0 when findAdUnit rejects the position.
        var splashBottomSpace = 0

        findAdUnit(activity, positionTag, adListener)?.let {
            val screenSize = getScreenSize(activity)
            val screenHeight = screenSize[1]
            // The splash is taken as 400 dp tall when checking whether the configured bottom space
            // fits.
            val adHeight = dpToPx(400f).toInt()

            // Passing the position key makes exposure raise the same counter that findAdUnit
            // checked.
            val tmpSpace = loadSplash(activity, it, adContainer, AdRepository.getPositionKey(positionTag), adListener)
            // With a 2000 px screen and a 1200 px ad, a space of 300 fits (1200 < 1700) and is
            // kept; a space of 900 does not, giving 2000 - 1200 = 800; on a 1000 px screen the
            // result is -200, raised to 0.
            splashBottomSpace = if (adHeight < screenHeight - tmpSpace) {
                tmpSpace
            } else {
                (screenHeight - adHeight).coerceAtLeast(0)
            }
        }

        return splashBottomSpace
    }

    /**
     * Returns nothing; the outcome reaches the caller only through adListener.
     */
    fun showInterstitial(activity: Activity, positionTag: String, adListener: AdListener) {
        findAdUnit(activity, positionTag, adListener)?.let {
            loadInterstitial(activity, it, AdRepository.getPositionKey(positionTag), adListener)
        }
    }

    /**
     * adWidth is in pixels, or null for full width.
     */
    fun showNativeExpress(context: Context, adContainer: ViewGroup, positionTag: String, adWidth: Int?, adListener: AdListener) {
        findAdUnit(context, positionTag, adListener)?.let {
            loadNativeExpress(context, it, adContainer, AdRepository.getPositionKey(positionTag), adWidth, adListener)
        }
    }
}
