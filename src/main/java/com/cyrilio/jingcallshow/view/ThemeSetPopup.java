/*
 * Wrap-content popup with two actions, one setting a theme as the default and one setting it for a
 * chosen person. Each action notifies ThemeSetListener, if one is set, and then dismisses the
 * popup. The popup takes key focus and ignores outside taps. setDefaultText can relabel the
 * default action at any time after construction.
 */
package com.cyrilio.jingcallshow.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrilio.jingcallshow.R;

public class ThemeSetPopup extends PopupWindow {

    private ImageView defaultImage;
    private TextView defaultText;
    private ThemeSetListener listener;

    public ThemeSetPopup(Context context){
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.popup_theme_set,null,false);

        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(view);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(false);
        this.setFocusable(true);

        // The label view is kept in a field so setDefaultText can change the default option's text
        // after the popup is built.
        defaultText = view.findViewById(R.id.tv_default);
        defaultImage = view.findViewById(R.id.iv_default);

        view.findViewById(R.id.set_as_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSetDefault();
                }
                dismiss();
            }
        });

        view.findViewById(R.id.set_for_someone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSetForSomeone();
                }
                dismiss();
            }
        });
    }

    /**
     * May be set after construction, because the click handlers read the field only when pressed.
     */
    public void setListener(ThemeSetListener listener) {
        this.listener = listener;
    }

    public void setDefaultText(String text) {
        // The null check covers a layout without tv_default, where findViewById returns null and
        // the call then does nothing.
        if (defaultText != null) {
            defaultText.setText(text);
        }
    }

    public interface ThemeSetListener {

        void onSetDefault();

        void onSetForSomeone();
    }
}
