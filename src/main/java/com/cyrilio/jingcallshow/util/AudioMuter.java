/*
 * Mutes or unmutes the jzvd player held by JZMediaManager by setting both stereo channels to 0 or
 * 1. Errors from a missing or not-ready player are printed and ignored.
 */
package com.cyrilio.jingcallshow.util;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;

public class AudioMuter {
    public static void setMuted(boolean muted) {
        float vol;
        if (muted) {
            vol = 0.0f;
        }else{
            vol = 1.0f;
        }
        try{
            ((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).mediaPlayer.setVolume(vol, vol);
        }catch (IllegalStateException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }
}
