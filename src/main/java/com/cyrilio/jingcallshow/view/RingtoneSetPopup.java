/*
 * Full-width popup that offers to replace or keep a ringtone and reports the choice through
 * RingtoneSetListener. Replace and keep each notify the listener, if one is set, and then dismiss;
 * the close button only dismisses. The popup takes key focus and is not dismissed by outside taps.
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

public class RingtoneSetPopup extends PopupWindow {

    private RingtoneSetListener listener;

    public RingtoneSetPopup(Context context){
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.popup_ringtone_set,null,false);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(view);
        // A transparent background keeps the layout's own look while still giving the window a
        // background drawable.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(false);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.VideoPopupAnim);

        view.findViewById(R.id.replace_ringtone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one the button just closes the popup.
                if (listener != null) {
                    listener.onReplace();
                }
                dismiss();
            }
        });

        view.findViewById(R.id.keep_ringtone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onKeep();
                }
                dismiss();
            }
        });

        view.findViewById(R.id.close_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * May be set after construction, because the click handlers read the field only when pressed.
     */
    public void setListener(RingtoneSetListener listener) {
        this.listener = listener;
    }

    public interface RingtoneSetListener {

        void onReplace();

        void onKeep();
    }
}
