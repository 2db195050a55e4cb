// Stand-in for the GDT ad SDK (com.qq.e.*), not the library: only the members this app calls, written from its callers.
package com.qq.e.comm.pi;

/** What an ad view shows. Pattern type 2 is a video ad, whose player is the VideoPlayer property. */
public interface AdData {

    String getTitle();

    String getDesc();

    int getAdPatternType();

    <T> T getProperty(Class<T> type);

    interface VideoPlayer {

        int getVideoState();

        int getDuration();

        int getCurrentPosition();
    }
}
