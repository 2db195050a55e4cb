package com.cyrilio.jingcallshow.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The one OkHttpClient of the app, and the address of its server. */
public class HttpClients {

    /**
     * The server's base address, ending in "/". Set by the system property "jingcallshow.server";
     * by default the stub server on this machine.
     */
    public static String baseUrl = System.getProperty("jingcallshow.server", "http://127.0.0.1:18080/");

    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
