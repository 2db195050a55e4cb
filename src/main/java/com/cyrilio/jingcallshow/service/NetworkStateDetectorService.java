/*
 * A started service that, while alive, turns each connectivity broadcast into a NetworkChangeEvent
 * on the default EventBus, carrying the type NetworkUtil.getNetworkType reads from the context.
 */
package com.cyrilio.jingcallshow.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.cyrilio.jingcallshow.event.NetworkChangeEvent;
import com.cyrilio.jingcallshow.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

/** Posts NetworkChangeEvent with the connection type whenever connectivity changes. */
public class NetworkStateDetectorService extends Service {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's own extras are not used; the connection type is read again for each
            // change.
            EventBus.getDefault().post(new NetworkChangeEvent(NetworkUtil.getNetworkType(context)));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering also delivers the current
        // state at once and an event is posted as the service starts.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
