package com.cyrilio.jingcallshow.util

import android.content.Context

object NetworkChecker {

    /**
     * True when any connection (Wi-Fi or mobile data) is up.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        return NetworkUtil.getNetworkType(context) != -1
    }
}
