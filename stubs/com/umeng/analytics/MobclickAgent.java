// Stand-in for Umeng analytics (com.umeng.analytics), not the library: only the members this app calls, written from its callers.
package com.umeng.analytics;

import android.content.Context;

/** Page analytics. The stand-in records nothing. */
public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
