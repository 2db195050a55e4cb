package com.cyrilio.jingcallshow;

import com.cyrilio.jingcallshow.network.HttpClients;

/** The web page of a ringtone on the server (listen, order it as ring-back tone); opened in-app and shared. */
public class RingtoneUrls {

    public static final RingtoneUrls INSTANCE = new RingtoneUrls();

    public String buildUrl(String ringtoneId) {
        return HttpClients.baseUrl + "ringback?id=" + ringtoneId;
    }
}
