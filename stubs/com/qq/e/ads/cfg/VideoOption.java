// Stand-in for the GDT ad SDK (com.qq.e.*), not the library: only the members this app calls, written from its callers.
package com.qq.e.ads.cfg;

/** How video ads play. The stand-in has no video ads, so the options are only kept. */
public class VideoOption {

    private final int autoPlayPolicy;
    private final boolean autoPlayMuted;

    private VideoOption(Builder builder) {
        autoPlayPolicy = builder.autoPlayPolicy;
        autoPlayMuted = builder.autoPlayMuted;
    }

    public static final class AutoPlayPolicy {

        /** Autoplay on Wi-Fi only. */
        public static final int WIFI = 0;

        private AutoPlayPolicy() {
        }
    }

    public static final class Builder {

        private int autoPlayPolicy = AutoPlayPolicy.WIFI;
        private boolean autoPlayMuted = true;

        public Builder setAutoPlayPolicy(int autoPlayPolicy) {
            this.autoPlayPolicy = autoPlayPolicy;
            return this;
        }

        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            this.autoPlayMuted = autoPlayMuted;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
