/*
 * Classifies the current connection from ConnectivityManager's active network as none, Wi-Fi or
 * other.
 */
package com.cyrilio.jingcallshow.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /** -1 no connection, 0 mobile data (or any other non-Wi-Fi connection), 1 Wi-Fi. */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as none.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Ethernet, Bluetooth or any other non-Wi-Fi type also yields 0.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }
}
