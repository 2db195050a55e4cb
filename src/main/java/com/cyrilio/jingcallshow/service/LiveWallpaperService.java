package com.cyrilio.jingcallshow.service;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.cyrilio.jingcallshow.dao.CallShowPrefs;
import com.cyrilio.jingcallshow.dao.SharedPrefsHelper;

/**
 * The live wallpaper: loops the video stored by CallShowPrefs.setWallpaperFilePath on the
 * wallpaper surface, silent or with its sound as setLiveWallpaper chose.
 */
public class LiveWallpaperService extends WallpaperService {

    private static final String WALLPAPER_MUTE = "wallpaper_mute";

    /**
     * Stores the sound choice (mute true = silent) and opens the system's live-wallpaper chooser
     * on this wallpaper. The video path must already be stored.
     */
    public static void setLiveWallpaper(Context context, boolean mute) {
        SharedPrefsHelper.putBoolean(context, WALLPAPER_MUTE, mute);
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, LiveWallpaperService.class));
        context.startActivity(intent);
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    private class VideoEngine extends Engine {

        private MediaPlayer mediaPlayer;
        private String playingPath;
        private boolean playingMute;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            play(holder);
        }

        /**
         * Pauses while hidden. A video or sound choice made since this engine started (the same
         * wallpaper chosen again) is taken up when it shows again.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            if (mediaPlayer == null) {
                return;
            }
            if (!visible) {
                mediaPlayer.pause();
            } else if (!TextUtils.equals(playingPath, CallShowPrefs.getWallpaperFilePath(LiveWallpaperService.this))
                    || playingMute != SharedPrefsHelper.getBoolean(LiveWallpaperService.this, WALLPAPER_MUTE, false)) {
                play(getSurfaceHolder());
            } else {
                mediaPlayer.start();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            release();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            release();
            super.onDestroy();
        }

        /** A missing or unplayable file leaves the surface empty; the error is only logged. */
        private void play(SurfaceHolder holder) {
            release();
            playingPath = CallShowPrefs.getWallpaperFilePath(LiveWallpaperService.this);
            playingMute = SharedPrefsHelper.getBoolean(LiveWallpaperService.this, WALLPAPER_MUTE, false);
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setSurface(holder.getSurface());
                mediaPlayer.setDataSource(playingPath);
                mediaPlayer.setLooping(true);
                float volume = playingMute ? 0f : 1f;
                mediaPlayer.setVolume(volume, volume);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                release();
            }
        }

        private void release() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
