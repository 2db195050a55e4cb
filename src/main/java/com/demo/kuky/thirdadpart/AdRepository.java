package com.demo.kuky.thirdadpart;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.cyrilio.jingcallshow.network.HttpClients;
import com.demo.kuky.thirdadpart.entities.AdEntity;
import com.demo.kuky.thirdadpart.entities.AdUnit;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.qq.e.comm.managers.GDTADManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The ad config from the server (the "ads off" switch and one entry per position), the position
 * names the app uses, the show count of each position, and the start of the ad SDK.
 */
public final class AdRepository {

    private static final String TAG = "AdRepository";
    private static final String PREFS_CONFIG = "ad_config";
    private static final String KEY_CONFIG = "config";
    private static final String PREFS_SHOW_COUNT = "ad_show_count";

    private static final Set<String> positionNames = new LinkedHashSet<>();

    private AdRepository() {
    }

    /** The config body as the server sends it: {"disabled": bool, "data": [AdEntity]}. */
    private static class AdConfig {
        boolean disabled;
        List<AdEntity> data;
    }

    public static void setPositionNames(Context context, String... names) {
        synchronized (positionNames) {
            Collections.addAll(positionNames, names);
        }
    }

    /**
     * A registered position is counted under its registered name, whatever case the tag uses; any
     * other tag is its own key.
     */
    public static String getPositionKey(String positionTag) {
        synchronized (positionNames) {
            for (String name : positionNames) {
                if (name.equalsIgnoreCase(positionTag)) {
                    return name;
                }
            }
        }
        return positionTag;
    }

    /**
     * Fetches the config in the background and stores its body. Until it arrives, the config
     * stored last (or none) is used; a failed request keeps it.
     */
    public static void loadAdConfig(Context context) {
        final Context appContext = context.getApplicationContext();
        Request request = new Request.Builder().url(HttpClients.baseUrl + "ads/config").build();
        HttpClients.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "loadAdConfig: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    String config = body.string();
                    if (!TextUtils.isEmpty(config)) {
                        appContext.getSharedPreferences(PREFS_CONFIG, Context.MODE_PRIVATE)
                                .edit().putString(KEY_CONFIG, config).apply();
                    }
                }
                response.close();
            }
        });
    }

    private static AdConfig readConfig(Context context) {
        String config = context.getSharedPreferences(PREFS_CONFIG, Context.MODE_PRIVATE).getString(KEY_CONFIG, null);
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            return new Gson().fromJson(config, AdConfig.class);
        } catch (JsonParseException e) {
            Log.w(TAG, "readConfig: " + e.getMessage());
            return null;
        }
    }

    public static boolean isAdDisabled(Context context) {
        AdConfig config = readConfig(context);
        return config != null && config.disabled;
    }

    /**
     * AdEntity has no no-arg constructor, so Gson leaves a missing position or units null; they
     * are given the entity's defaults here ("" and an empty list).
     */
    public static List<AdEntity> getAdEntities(Context context) {
        AdConfig config = readConfig(context);
        List<AdEntity> entities = new ArrayList<>();
        if (config == null || config.data == null) {
            return entities;
        }
        for (AdEntity entity : config.data) {
            if (entity != null) {
                String position = entity.getPosition() == null ? "" : entity.getPosition();
                List<AdUnit> units = entity.getUnits() == null ? Collections.<AdUnit>emptyList() : entity.getUnits();
                entities.add(new AdEntity(position, entity.getMax(), units));
            }
        }
        return entities;
    }

    public static int getShowCount(Context context, String key) {
        return context.getSharedPreferences(PREFS_SHOW_COUNT, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void increaseShowCount(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_SHOW_COUNT, Context.MODE_PRIVATE);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    /** Starts the ad SDK with the app id; debug logs the outcome. */
    public static void initSdk(Context context, String appId, boolean debug) {
        boolean started = GDTADManager.getInstance().initWith(context, appId);
        if (debug) {
            Log.i(TAG, "initSdk: " + appId + ", started: " + started);
        }
    }
}
