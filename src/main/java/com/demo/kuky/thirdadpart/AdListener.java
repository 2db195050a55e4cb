package com.demo.kuky.thirdadpart;

/**
 * The callbacks AdManager reports an ad's life through. Every method does nothing by default, so
 * a caller overrides only what it needs.
 */
public abstract class AdListener {

    public void onAdClicked() {
    }

    /** The ad was closed or dismissed by the user or ran out its time. */
    public void onAdClosed() {
    }

    public void onAdShow() {
    }

    /** A splash ad is on screen; bottomSpace is the configured space (dp) kept below it. */
    public void onAdShow(int bottomSpace) {
    }

    /** No ad for this request: no config, no unit, show cap reached, or no fill. */
    public void onNoAd() {
    }

    /** Ads are switched off by the ad config. */
    public void onAdDisabled() {
    }
}
