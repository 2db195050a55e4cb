// Stand-in for the GDT ad SDK (com.qq.e.*), not the library: only the members this app calls, written from its callers.
package com.qq.e.comm.managers;

import android.content.Context;

/** The SDK's start: it keeps the app id. The stand-in's ads do not need it. */
public final class GDTADManager {

    private static final GDTADManager INSTANCE = new GDTADManager();

    private String appId;

    private GDTADManager() {
    }

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /** Returns false for a blank app id. */
    public boolean initWith(Context context, String appId) {
        this.appId = appId;
        return appId != null && !appId.isEmpty();
    }
}
