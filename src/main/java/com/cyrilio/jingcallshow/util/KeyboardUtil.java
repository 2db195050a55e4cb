/*
 * Closes the soft keyboard shown for a view's window.
 */
package com.cyrilio.jingcallshow.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Flags 0 means the keyboard is hidden even if the user opened it explicitly.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
