package com.cyrilio.jingcallshow.manager;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.cyrilio.jingcallshow.CallApplication;

/** The flash of the call show: the camera torch blinks while the phone rings (API 23+). */
public class CallShowManager {

    private static final long FLASH_INTERVAL = 300;

    private static CallShowManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean flashing;
    private boolean torchOn;

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            torchOn = !torchOn;
            setTorch(torchOn);
            handler.postDelayed(this, FLASH_INTERVAL);
        }
    };

    public static synchronized CallShowManager getInstance() {
        if (instance == null) {
            instance = new CallShowManager();
        }
        return instance;
    }

    public void startFlash() {
        if (flashing) {
            return;
        }
        flashing = true;
        handler.post(blink);
    }

    /** Stops the blinking and leaves the torch off. */
    public void stopFlash() {
        handler.removeCallbacks(blink);
        flashing = false;
        if (torchOn) {
            torchOn = false;
            setTorch(false);
        }
    }

    /** The torch of the first camera (the back one); a phone without a flash leaves it at that. */
    private void setTorch(boolean on) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            CameraManager cameraManager = (CameraManager) CallApplication.instance.getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIds = cameraManager.getCameraIdList();
            if (cameraIds.length > 0) {
                cameraManager.setTorchMode(cameraIds[0], on);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
