// Stand-in for the GDT ad SDK (com.qq.e.*), not the library: only the members this app calls, written from its callers.
package com.qq.e.ads.nativ;

/** The size asked for a native express ad, in dp. */
public class ADSize {

    /** As wide as the container. */
    public static final int FULL_WIDTH = -1;
    /** As high as the ad needs. */
    public static final int AUTO_HEIGHT = -2;

    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
