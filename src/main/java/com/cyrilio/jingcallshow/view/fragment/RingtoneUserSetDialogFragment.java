/*
 * A bottom-anchored dialog that lets the user choose how a ringtone should be applied. A caller
 * sets the ringtone and a listener through the chained setters before showing it. Each option row
 * then hands the stored ringtone and a fixed int code to the listener and dismisses the dialog.
 * onCreateView strips the title and frame, onStart stretches the window along the bottom edge, and
 * onViewCreated wires the rows.
 */
package com.cyrilio.jingcallshow.view.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.bean.RingtoneData;

public final class RingtoneUserSetDialogFragment extends DialogFragment {
    /**
     * Receives the selected ringtone and the code of the tapped row; while null, the rows only
     * dismiss the dialog.
     */
    private Function2<? super RingtoneData, ? super Integer, Unit> listener;
    /**
     * Passed to the listener as is, so it is null if setRingtoneData was never called.
     */
    private RingtoneData selectedRingtone;

    /**
     * Returns this so the setters and show can be chained.
     */
    public final RingtoneUserSetDialogFragment setRingtoneData(RingtoneData ringtoneData) {
        selectedRingtone = ringtoneData;
        return this;
    }

    public final RingtoneUserSetDialogFragment setListener(Function2<? super RingtoneData, ? super Integer, Unit> listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            super.show(fragmentManager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup group, Bundle bundle) {
        // Frameless style, using the Material alert theme on Lollipop and later and the plain
        // dialog theme before it.
        setStyle(DialogFragment.STYLE_NO_FRAME, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.style.Theme_Material_Dialog_Alert  : android.R.style.Theme_Dialog);
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            // The title feature is requested here, before the dialog's content view is set,
            // because a window accepts feature requests only before its content is added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setWindowAnimations(R.style.DialogPushInOutAnimation);
        }
        return layoutInflater.inflate(R.layout.popup_ringtone_user_set, group, false);
    }

    @Override
    public void onStart() {
        WindowManager.LayoutParams params = null;
        // params stays null when there is no dialog or window; the write-back below runs only when
        // a window exists.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                params = window.getAttributes();
            }
            if (params != null) {
                // Full width, content height and bottom gravity make the dialog sit as a sheet
                // along the bottom of the screen.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.BOTTOM;
            }
        }
        Dialog mDialog = getDialog();
        if (mDialog != null) {
            Window mWindow = mDialog.getWindow();
            if (mWindow != null) {
                // With a transparent window background, only the inflated layout's own background
                // is drawn.
                mWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                mWindow.setAttributes(params);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        view.findViewById(R.id.tvSetMobileCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option row follows the same pattern: it passes the ringtone and its own
                // code (65282 to 65286, one per row) to the listener if one is set, then
                // dismisses.
                Function2 listener = RingtoneUserSetDialogFragment.this.listener;
                if (listener != null) {
                    listener.invoke(RingtoneUserSetDialogFragment.this.selectedRingtone, 65282);
                }
                RingtoneUserSetDialogFragment.this.getDialog().dismiss();
            }
        });
        view.findViewById(R.id.tvSetAlarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Function2 listener = RingtoneUserSetDialogFragment.this.listener;
                if (listener != null) {
                    listener.invoke(RingtoneUserSetDialogFragment.this.selectedRingtone, 65283);
                }
                RingtoneUserSetDialogFragment.this.getDialog().dismiss();
            }
        });
        view.findViewById(R.id.tvSetNotification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Function2 listener = RingtoneUserSetDialogFragment.this.listener;
                if (listener != null) {
                    listener.invoke(RingtoneUserSetDialogFragment.this.selectedRingtone, 65284);
                }
                RingtoneUserSetDialogFragment.this.getDialog().dismiss();
            }
        });
        view.findViewById(R.id.tvSetMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Function2 listener = RingtoneUserSetDialogFragment.this.listener;
                if (listener != null) {
                    listener.invoke(RingtoneUserSetDialogFragment.this.selectedRingtone, 65285);
                }
                RingtoneUserSetDialogFragment.this.getDialog().dismiss();
            }
        });
        view.findViewById(R.id.tvSetForSpecial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Function2 listener = RingtoneUserSetDialogFragment.this.listener;
                if (listener != null) {
                    listener.invoke(RingtoneUserSetDialogFragment.this.selectedRingtone, 65286);
                }
                RingtoneUserSetDialogFragment.this.getDialog().dismiss();
            }
        });
        view.findViewById(R.id.tvClosePopup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close row dismisses without calling the listener.
                RingtoneUserSetDialogFragment.this.getDialog().dismiss();
            }
        });
    }
}
