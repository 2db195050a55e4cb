/*
 * Wraps an AlertDialog that passes the user's answer on to a DownloadConfirmCallBack. The dialog
 * is built once in the constructor and only opened by show(), so building it needs a live Activity
 * but showing it can come later.
 */
package com.demo.kuky.thirdadpart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;

/**
 * Asks the user before an ad starts downloading an app. Confirm reports onConfirm; the cancel
 * button, back or a tap outside report onCancel.
 */
public class ConfirmDialog {

    private final AlertDialog dialog;

    /**
     * callBack is not checked here; each listener calls it directly when the user answers.
     */
    public ConfirmDialog(Activity activity, String text, final DownloadConfirmCallBack callBack) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("下载确认")
                .setMessage(text)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        callBack.onConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        callBack.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Runs only for back or a tap outside. A button press dismisses the dialog
                        // rather than cancelling it, so the cancel button reports onCancel once,
                        // not twice.
                        callBack.onCancel();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
