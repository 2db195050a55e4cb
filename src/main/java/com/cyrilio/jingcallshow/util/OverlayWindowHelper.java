package com.cyrilio.jingcallshow.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds views as windows over other apps (needs the overlay permission). One per process, on the
 * application's WindowManager.
 */
public class OverlayWindowHelper {

    private static OverlayWindowHelper instance;

    private final WindowManager windowManager;
    private final List<View> views = new ArrayList<>();

    private OverlayWindowHelper(Context context) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized OverlayWindowHelper getInstance(Context context) {
        if (instance == null) {
            instance = new OverlayWindowHelper(context);
        }
        return instance;
    }

    /** Full screen, not focusable, translucent. */
    public void addView(View view) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        addView(view, params);
    }

    /** Without the overlay permission the window is refused: logged, and nothing is added. */
    public void addView(View view, WindowManager.LayoutParams params) {
        try {
            windowManager.addView(view, params);
            views.add(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Only views added here are removed; any other view is left alone. */
    public void removeView(View view) {
        if (views.remove(view)) {
            windowManager.removeView(view);
        }
    }

    /** Removes every window still shown and lets the next getInstance start afresh. */
    public void release() {
        for (View view : new ArrayList<>(views)) {
            removeView(view);
        }
        synchronized (OverlayWindowHelper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
