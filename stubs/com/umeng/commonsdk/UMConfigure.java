// Stand-in for Umeng's common SDK (com.umeng.commonsdk), not the library: only the members this app calls, written from its callers.
package com.umeng.commonsdk;

import android.content.Context;

/** Umeng's start. The stand-in sends nothing anywhere. */
public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
