package com.cyrilio.jingcallshow;

import android.app.Application;

import com.cyrilio.jingcallshow.util.DatabaseManager;

/** The app: its global flags and settings, and what must be ready before any screen. */
public class CallApplication extends Application {

    public static CallApplication instance;

    /** The distribution channel; on "other" the ad over the preview pages is left out. */
    public static String channel = "official";

    public static UmengConfig umengConfig = new UmengConfig("YOUR_UMENG_APP_KEY", channel, "");

    /** Set once the ad and analytics SDKs have been started. */
    public static boolean sdkInitialized;

    /** The user chose to play and download videos on mobile data ("keep playing"). */
    public static boolean allowMobileNetwork;

    /** The remote switch: ring-back tones are ordered through the form (RingtoneFakeActivity). */
    public static boolean useFakeUrl;

    /** This build shows promoted content: the special songs head the ringtone list. */
    public static final boolean SHOW_AD = true;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DatabaseManager.getInstance().initDatabase(this);
    }

    public static class UmengConfig {
        private final String appKey;
        private final String channel;
        private final String pushSecret;

        public UmengConfig(String appKey, String channel, String pushSecret) {
            this.appKey = appKey;
            this.channel = channel;
            this.pushSecret = pushSecret;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getChannel() {
            return channel;
        }

        public String getPushSecret() {
            return pushSecret;
        }
    }
}
