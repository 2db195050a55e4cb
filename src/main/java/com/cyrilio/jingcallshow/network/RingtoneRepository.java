/*
 * Builds GET requests to the server at HttpClients.baseUrl and turns each JSON reply into a single
 * object through Gson, wrapped in an RxJava Observable that emits it once. Building the Observable
 * sends nothing; the request runs only when it is subscribed, on whatever thread the subscription
 * runs on.
 */
package com.cyrilio.jingcallshow.network;

import com.cyrilio.jingcallshow.bean.RingtoneInfo;
import com.cyrilio.jingcallshow.entity.HotKeyInfo;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/** The ringtone server's calls (plain JSON). Pages start at 0; an empty page ends the list. */
public class RingtoneRepository {

    /**
     * With the default base address, fetchIndex("pop", 0) asks the path "ringtones" with the query
     * category=pop&page=0.
     */
    public static Observable<RingtoneInfo> fetchIndex(String category, int page) {
        return get(RingtoneInfo.class, "ringtones", "category", category, "page", String.valueOf(page));
    }

    public static Observable<RingtoneInfo> fetchSearch(String keyword, int page) {
        return get(RingtoneInfo.class, "ringtones", "keyword", keyword, "page", String.valueOf(page));
    }

    public static Observable<HotKeyInfo> fetchHotKeys() {
        return get(HotKeyInfo.class, "hot_keys");
    }

    /**
     * query holds name and value pairs in turn; an odd count throws when the last name finds no
     * value.
     */
    private static <T> Observable<T> get(final Class<T> type, String path, String... query) {
        HttpUrl.Builder url = HttpUrl.parse(HttpClients.baseUrl + path).newBuilder();
        for (int i = 0; i < query.length; i += 2) {
            url.addQueryParameter(query[i], query[i + 1]);
        }
        final Request request = new Request.Builder().url(url.build()).build();
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                try (Response response = HttpClients.getClient().newCall(request).execute()) {
                    // A status outside 2xx becomes an IOException, delivered to onError like a
                    // network failure; the try block closes the response either way.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + request.url());
                    }
                    // An empty body parses to null, which RxJava 2 also turns into an error.
                    return new Gson().fromJson(response.body().string(), type);
                }
            }
        });
    }
}
