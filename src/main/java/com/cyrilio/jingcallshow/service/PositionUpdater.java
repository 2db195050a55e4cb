/*
 * RxJava consumer that copies the player's current position into RingtonePlayService's shared
 * playback position on each tick, ignoring the tick value.
 */
package com.cyrilio.jingcallshow.service;

import android.media.MediaPlayer;

import io.reactivex.functions.Consumer;

final class PositionUpdater implements Consumer<Long> {
    final MediaPlayer player;
    
    public final void accept(Long it) {
        RingtonePlayService.playbackAccess.setPlaybackPosition(this.player.getCurrentPosition());
    }
    
    PositionUpdater(MediaPlayer player) {
        this.player = player;
    }
}
