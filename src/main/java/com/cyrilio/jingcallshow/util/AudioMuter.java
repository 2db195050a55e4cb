package com.cyrilio.jingcallshow.util;

import media.player.MediaManager;

public class AudioMuter {
    /**
     * Sets both channels to silent or full volume. A missing or unready player is only logged.
     */
    public static void setMuted(boolean muted) {
        float vol;
        if (muted) {
            vol = 0.0f;
        }else{
            vol = 1.0f;
        }
        try{
            MediaManager.getInstance().mediaPlayer.setVolume(vol, vol);
        }catch (IllegalStateException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }
}
