/*
 * Shows a short toast, centred on screen, whose custom view is a padded TextView with dark grey
 * text on a white background.
 */
package com.cyrilio.jingcallshow.clipvideo.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ToastTool {

    /** A short toast with dark text on a white box. */
    public static void showWhiteToast(Context context, CharSequence text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.WHITE);
        // Padding is 12 dp converted to pixels: at density 2.0 it is 24 px left and right and 12
        // px top and bottom.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        // The toast is built on the application context, while the text view uses the context
        // passed in.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
