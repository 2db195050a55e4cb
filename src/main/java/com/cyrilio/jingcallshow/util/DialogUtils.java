/*
 * Shows and dismisses three app-wide dialogs, each held in its own static field: a mobile-network
 * playback prompt, a blocking progress dialog and a success dialog carrying a native ad. Each
 * dialog's dismiss listener clears its field, so the dismiss helpers and the success button only
 * act on a dialog still referenced. showSetOkDialog closes the progress dialog first, so the
 * expected order is showProgressDialog while work runs, then showSetOkDialog when it is done.
 */
package com.cyrilio.jingcallshow.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.demo.kuky.thirdadpart.AdListener;
import com.demo.kuky.thirdadpart.AdManager;
import com.cyrilio.jingcallshow.CallApplication;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.event.NetworkChangeEvent;

import org.greenrobot.eventbus.EventBus;

public class DialogUtils {

    private static AlertDialog playHintDialog;

    private static ProgressDialog progressDialog;

    private static AlertDialog setOkDialog;

    public static void dismissPlayHintDialog() {
        // Does nothing when no dialog is held, so it can be called repeatedly.
        if (playHintDialog != null) {
            if (playHintDialog.isShowing()) {
                playHintDialog.dismiss();
            }
            playHintDialog = null;
        }
    }

    public static void showPlayHintDialog(Context context) {
        if (playHintDialog != null) {
            playHintDialog = null;
        }

        // The dialog is not cancelable, so back presses and outside taps do nothing and one of the
        // two buttons must be chosen.
        playHintDialog = new AlertDialog.Builder(context).setMessage(R.string.video_play_hint)
                .setNegativeButton(R.string.stop_play, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stopping only closes the dialog; allowMobileNetwork keeps whatever value
                        // it had.
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.keep_play, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before the NetworkChangeEvent is handed to EventBus, so
                        // anything reacting to it already sees allowMobileNetwork true.
                        CallApplication.allowMobileNetwork = true;
                        EventBus.getDefault().post(new NetworkChangeEvent(0));
                        dialog.dismiss();
                    }
                }).setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the field however the dialog closes, including the dismiss calls in both
                // button handlers.
                playHintDialog = null;
            }
        }).create();

        playHintDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    public static void showProgressDialog(Context context) {
        if (progressDialog != null) {
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在设置...请稍后");
        // Neither back nor an outside touch closes it, so only dismissProgressDialog or
        // showSetOkDialog ends it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing here keeps dismissProgressDialog from acting on a dialog that already
                // closed.
                progressDialog = null;
            }
        });
        progressDialog.show();
    }

    public static void showSetOkDialog(Context context) {
        // Closes a running progress dialog so the result dialog replaces it.
        dismissProgressDialog();

        if (setOkDialog != null) {
            setOkDialog = null;
        }

        final View dialogRoot = LayoutInflater.from(context).inflate(R.layout.set_ok, null, false);
        setOkDialog = new AlertDialog.Builder(context).setView(dialogRoot).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setOkDialog = null;
                    }
                }).create();

        final FrameLayout frameLayout = dialogRoot.findViewById(R.id.flt_container);

        // The container has no width until it is laid out, so the ad is requested in the first
        // pre-draw pass, when getWidth is known.
        frameLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the ad is requested once and not on every redraw.
                frameLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                // The width passed is 1.05 times the container width, truncated to int, e.g. 400
                // px gives 420.
                AdManager.Companion.getInstance().showNativeExpress(context, frameLayout, "set_call_show", (int)(frameLayout.getWidth() * 1.05), new AdListener() {
                });
                return true;
            }
        });

        dialogRoot.findViewById(R.id.set_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field may already be null if the dialog closed another way.
                if (setOkDialog != null && setOkDialog.isShowing()) {
                    setOkDialog.dismiss();
                }
            }
        });

        setOkDialog.show();
    }
}
