/*
 * Gives one application-wide object that answers or hangs up the ringing call, picking by Android
 * version between the public TelecomManager calls and older fallbacks.
 */
package com.cyrilio.jingcallshow.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.lang.reflect.Method;

/** Answers or ends the ringing call for the call show's buttons (needs ANSWER_PHONE_CALLS on API 26+). */
public class CallUtil {

    /**
     * Created on the first getInstance call and kept for the life of the process; it is never
     * reset.
     */
    private static CallUtil instance;

    private final Context context;

    private CallUtil(Context context) {
        // Keeping the application context means the singleton does not hold on to whichever
        // activity or service first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so two threads making the first call still share a single instance.
     */
    public static synchronized CallUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CallUtil(context);
        }
        return instance;
    }

    /** API 26+: TelecomManager.acceptRingingCall; before that a press of the headset key. */
    @SuppressLint("MissingPermission")
    public void acceptCall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            telecomManager.acceptRingingCall();
        } else {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // A key down followed by a key up makes one complete press of the headset button.
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        }
    }

    /** API 28+: TelecomManager.endCall; before that the telephony service's hidden endCall. */
    @SuppressLint("MissingPermission")
    public void endCall() throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            telecomManager.endCall();
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getITelephony is not public, so getDeclaredMethod is needed to find it and
            // setAccessible to call it.
            Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object iTelephony = getITelephony.invoke(telephonyManager);
            // endCall is looked up on the returned object's runtime class; any reflection failure
            // leaves this method as an exception through its throws clause.
            iTelephony.getClass().getMethod("endCall").invoke(iTelephony);
        }
    }
}
