/*
 * Shows a small focusable popup with two choices, setting the wallpaper with sound or without it.
 * Each choice calls the listener from setListener, when one is set, and then dismisses the popup.
 */
package com.cyrilio.jingcallshow.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cyrilio.jingcallshow.R;

public class WallpaperSetPopup extends PopupWindow {

    /**
     * Null until setListener is called; the handlers check it, so a tap before then only closes
     * the popup.
     */
    private WallpaperSetListener listener;

    public WallpaperSetPopup(Context context) {
        super(context);
        View contentRoot = LayoutInflater.from(context).inflate(R.layout.popup_wallpaper_set, null, false);
        // Both sizes wrap the content, so the popup is only as wide as its inflated layout, unlike
        // the full-width share popup.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentRoot);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        setFocusable(true);

        contentRoot.findViewById(R.id.set_with_volume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss, so its work starts while the popup is
                // still on screen.
                if (listener != null)
                    listener.onSetWithVolume();
                dismiss();
            }
        });

        contentRoot.findViewById(R.id.set_without_volume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onSetWithoutVolume();
                dismiss();
            }
        });
    }

    /**
     * May be called at any time before a tap, since the handlers read the field only when clicked.
     */
    public void setListener(WallpaperSetListener listener) {
        this.listener = listener;
    }

    public interface WallpaperSetListener {
        void onSetWithVolume();
        void onSetWithoutVolume();
    }
}
