/*
 * MediaPlayer error listener that logs the what and extra codes and returns false, so the player
 * then calls its completion listener.
 */
package com.cyrilio.jingcallshow.service;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.util.Log;

final class ErrorLogger implements OnErrorListener {
    public static final ErrorLogger INSTANCE = new ErrorLogger();
    
    public final boolean onError(MediaPlayer player, int what, int extra) {
        Log.e("", "MediaPlayer Error: " + what + " - " + extra);
        return false;
    }
}
