/*
 * Wraps the app's shared preferences with one getter or setter per named key, each delegating to
 * SharedPrefsHelper. The key strings stay in this class and callers never handle them. Values
 * written here can be read back through the same preferences file by any caller holding a Context.
 */
package com.cyrilio.jingcallshow.dao;

import android.content.Context;

/** Named settings of the call show: slide counters for the ads, the wallpaper video, the sign-in token. */
public class CallShowPrefs {

    /**
     * These constants are the stored key names; renaming one makes values saved under the old name
     * unreachable.
     */
    private static final String SLIDE_COUNT = "slide_count";
    private static final String PRE_SLIDE_COUNT = "pre_slide_count";
    private static final String HOT_SLIDE_COUNT = "hot_slide_count";
    private static final String WALLPAPER_FILE_PATH = "wallpaper_file_path";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String HAS_SYNC_LOCAL_2_NET = "has_sync_local_2_net";

    /**
     * Reads 1 until a count has been stored; getPreSlideCount below has the same default.
     */
    public static int getSlideCount(Context context) {
        return SharedPrefsHelper.getInt(context, SLIDE_COUNT, 1);
    }

    public static void setSlideCount(Context context, int count) {
        SharedPrefsHelper.putInt(context, SLIDE_COUNT, count);
    }

    public static int getPreSlideCount(Context context) {
        return SharedPrefsHelper.getInt(context, PRE_SLIDE_COUNT, 1);
    }

    public static void setPreSlideCount(Context context, int count) {
        SharedPrefsHelper.putInt(context, PRE_SLIDE_COUNT, count);
    }

    public static void setHotSlideCount(Context context, int count) {
        SharedPrefsHelper.putInt(context, HOT_SLIDE_COUNT, count);
    }

    /**
     * Gives "" rather than null when no path has been stored, because SharedPrefsHelper.getString
     * falls back to "".
     */
    public static String getWallpaperFilePath(Context context) {
        return SharedPrefsHelper.getString(context, WALLPAPER_FILE_PATH);
    }

    public static void setWallpaperFilePath(Context context, String path) {
        SharedPrefsHelper.putString(context, WALLPAPER_FILE_PATH, path);
    }

    public static String getAccessToken(Context context) {
        return SharedPrefsHelper.getString(context, ACCESS_TOKEN);
    }

    public static void setAccessToken(Context context, String token) {
        SharedPrefsHelper.putString(context, ACCESS_TOKEN, token);
    }

    /**
     * Reads false until set to true.
     */
    public static boolean isHasSyncLocal2Net(Context context) {
        return SharedPrefsHelper.getBoolean(context, HAS_SYNC_LOCAL_2_NET, false);
    }

    public static void setHasSyncLocal2Net(Context context, boolean synced) {
        SharedPrefsHelper.putBoolean(context, HAS_SYNC_LOCAL_2_NET, synced);
    }
}
