/*
 * Reads and writes typed values in one private preferences file named call_show_prefs, opening it
 * through the given Context on every call. No state is held here; each write is its own edit.
 */
package com.cyrilio.jingcallshow.dao;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's own settings file: plain keys read and written by every screen. */
public class SharedPrefsHelper {

    private static final String PREFS_NAME = "call_show_prefs";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Never null: an absent key gives "". */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value but a failed disk write is not reported. Putting a
        // null string removes the key, after which getString gives "".
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // A key that was stored as another type makes this getter throw ClassCastException rather
        // than return the default.
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
