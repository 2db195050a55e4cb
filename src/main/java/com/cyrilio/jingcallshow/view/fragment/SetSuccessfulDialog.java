/*
 * Shows a centred confirmation dialog at 80% of the screen width, with a native ad slot that is
 * filled once the slot is laid out. onViewCreated registers a PreDrawAdLoader on the slot
 * container, and the loader needs this fragment attached to an activity when it fires. The dismiss
 * button closes the dialog.
 */
package com.cyrilio.jingcallshow.view.fragment;

import android.app.Dialog;
import android.graphics.Color;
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

import com.cyrilio.jingcallshow.R;

/**
 * 设置成功对话框
 */
public final class SetSuccessfulDialog extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_FRAME, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.style.Theme_Material_Dialog_Alert : android.R.style.Theme_Dialog);
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            // The title feature has to be requested before the dialog's content is set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.dialog_set_success, container, false);
    }

    @Override
    public void onStart() {
        WindowManager.LayoutParams params = null;
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                params = window.getAttributes();
            }
            if (params != null) {
                // Width is 80% of the display width: a 1080 px screen gives (int)(1080 * 0.8) =
                // 864 px.
                params.width = (int) (requireContext().getResources().getDisplayMetrics().widthPixels * 0.8D);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
            }
        }
        Dialog mDialog = this.getDialog();
        if (mDialog != null) {
            Window mWindow = mDialog.getWindow();
            if (mWindow != null) {
                // A transparent window background leaves only the layout's own background visible.
                mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Pushes the edited size and gravity to the window; this is reached only when a
                // window exists.
                mWindow.setAttributes(params);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View container = view.findViewById(R.id.nativeContainer);

        // The ad is loaded on the container's first pre-draw and not here, because its width is
        // not yet measured. The loader gets the observer, this fragment for the activity, and the
        // root view to find the slot.
        container.getViewTreeObserver().addOnPreDrawListener(new PreDrawAdLoader(container, container.getViewTreeObserver(),this, view));

        view.findViewById(R.id.tvDismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = SetSuccessfulDialog.this.getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            super.show(fragmentManager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
