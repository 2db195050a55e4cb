/*
 * Callbacks a ringtone row uses to pass its data to the host for sharing, applying, setting as the
 * phone ring or downloading.
 */
package com.cyrilio.jingcallshow.view.widget;

import com.cyrilio.jingcallshow.bean.RingtoneData;

public interface RingtoneActionListener {
    void shareRingtone(RingtoneData ringtoneData);
    void applyRingtone(RingtoneData ringtoneData);
    void setAsMobileRing(RingtoneData ringtoneData);
    void downloadRingtone(RingtoneData ringtoneData);
}
