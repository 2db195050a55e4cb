package com.cyrilio.jingcallshow.service;

import android.media.MediaPlayer;

import b.a.d.f;

final class PositionUpdater<T> implements f<Long> {
    final MediaPlayer player;
    
    public final void a(Long it) {
        RingtonePlayService.playbackAccess.setMode(this.player.getCurrentPosition());
    }
    
    PositionUpdater(MediaPlayer player) {
        this.player = player;
    }
}
