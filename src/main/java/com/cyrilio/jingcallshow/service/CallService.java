/*
 * A background service that listens to the phone's call state from onCreate to onDestroy. Every
 * state goes to CallShowWindow; a ringing call also records its number and marks that a call rang,
 * and the first idle state after that shows AssistantOverlay once. Calls that never reach the
 * ringing state open no assistant.
 */
package com.cyrilio.jingcallshow.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Watches the phone: while a call rings it shows the call show (CallShowWindow), and when a call
 * that rang is over it shows the call assistant (AssistantOverlay) with its number.
 */
public class CallService extends Service {

    /** The number of the last call that rang. */
    public static String phoneNumber;

    private TelephonyManager telephonyManager;
    private CallShowWindow callShowWindow;
    private AssistantOverlay assistantOverlay;
    private boolean rang;

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String number) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                rang = true;
                // An empty or null number keeps the number of the earlier call.
                if (!TextUtils.isEmpty(number)) {
                    phoneNumber = number;
                }
            }
            callShowWindow.onCallState(state, number);
            // Checked after forwarding, so the call show sees the idle state before the assistant
            // opens; clearing rang keeps a second idle report from showing it again.
            if (state == TelephonyManager.CALL_STATE_IDLE && rang) {
                rang = false;
                assistantOverlay.show();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Both windows exist before listen is called, because the callback uses them and
        // registering can report the current state right away.
        callShowWindow = new CallShowWindow(this);
        assistantOverlay = new AssistantOverlay(this);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is not read; START_STICKY asks the system to recreate the service after
        // killing it, which restarts the listening in onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Listening stops first, so no callback reaches the overlay after it is destroyed.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        assistantOverlay.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
