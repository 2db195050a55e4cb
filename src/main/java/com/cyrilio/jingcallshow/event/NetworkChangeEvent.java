package com.cyrilio.jingcallshow.event;

/** The connection type: -1 none, 0 mobile data, 1 Wi-Fi. */
public class NetworkChangeEvent {

    private final int networkType;

    public NetworkChangeEvent(int networkType) {
        this.networkType = networkType;
    }

    public int getNetworkType() {
        return networkType;
    }
}
