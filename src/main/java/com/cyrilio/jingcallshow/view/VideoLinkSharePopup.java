/*
 * Shows a full-width popup, as tall as its content, that turns taps on its items into calls on the
 * listener given to setListener. Each item tap first calls the listener, if one is set, and then
 * dismisses the popup. A tap on the content root itself counts as the general share action. The
 * close item only dismisses.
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

public class VideoLinkSharePopup extends PopupWindow {

    /**
     * Null until setListener is called, and every handler checks it, so taps before then only
     * dismiss the popup.
     */
    private VideoLinkShareListener listener;

    public VideoLinkSharePopup(Context context) {
        super(context);
        View contentRoot = LayoutInflater.from(context).inflate(R.layout.popup_video_link_share, null, false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentRoot);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches are not delivered to the popup; with focusable set below it still takes
        // key input, so the back key can close it.
        setOutsideTouchable(false);
        setFocusable(true);
        setAnimationStyle(R.style.VideoPopupAnim);

        contentRoot.findViewById(R.id.local_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the popup is still showing.
                if (listener != null)
                    listener.onLocalWallpaperClick();
                dismiss();
            }
        });

        contentRoot.findViewById(R.id.share_tik_tok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onShareTikTokClick();
                dismiss();
            }
        });

        // The root's listener gets only taps that no child consumed, such as taps on the
        // background between items, and reports them as onShareClick.
        contentRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onShareClick();
                dismiss();
            }
        });

        // Closing gives the listener no call, so the caller cannot tell it apart from other
        // dismissals.
        contentRoot.findViewById(R.id.close_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * May be set before or after showing, because each handler reads the field when the tap
     * happens.
     */
    public void setListener(VideoLinkShareListener listener) {
        this.listener = listener;
    }

    public interface VideoLinkShareListener {
        void onShareTikTokClick();
        void onLocalWallpaperClick();
        void onShareClick();
    }
}
