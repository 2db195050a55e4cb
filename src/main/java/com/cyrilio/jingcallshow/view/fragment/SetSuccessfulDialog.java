package com.cyrilio.jingcallshow.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import com.cyrilio.jingcallshow.R;

import java.util.HashMap;

/**
 * 设置成功对话框
 */
public final class SetSuccessfulDialog extends DialogFragment {
    private HashMap cache;

    /**
     * As in the ringtone dialog, the title feature is requested before the content view is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int style = DialogFragment.STYLE_NO_FRAME;
        setStyle(style, Build.VERSION.SDK_INT >= 21 ? android.R.style.Theme_Material_Dialog_Alert : android.R.style.Theme_Dialog);
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.dialog_set_success, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    /**
     * Centred at 80% of screen width, so a 1080 px screen gives (int) 864.0 = 864 px. Height
     * follows the content. Set after super.onStart so the shown dialog picks these up.
     */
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
                Context context = this.requireContext();
                Resources resources = context.getResources();
                double width = (double) resources.getDisplayMetrics().widthPixels * 0.8D;
                params.width = (int) width;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
            }
        }
        Dialog mDialog = this.getDialog();
        if (mDialog != null) {
            Window mWindow = mDialog.getWindow();
            if (mWindow != null) {
                // Colour 0 is fully transparent, so only the layout's own background is visible.
                mWindow.setBackgroundDrawable((Drawable) (new ColorDrawable(0)));
                mWindow.setAttributes(params);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ad is requested from a pre-draw listener because the container has no measured width
        // until layout has run.
        View container = view.findViewById(R.id.nativeContainer);

        container.getViewTreeObserver().addOnPreDrawListener(new PreDrawAdLoader(container, container.getViewTreeObserver(),this, view));

        ((TextView) view.findViewById(R.id.tvDismiss)).setOnClickListener(new View.OnClickListener() {
            // getDialog can return null here, hence the check before dismissing.
            public final void onClick(View it) {
                Dialog dialog = SetSuccessfulDialog.this.getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void show(FragmentManager fragmentManager, String s) {
        try {
            super.show(fragmentManager, s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }
}
