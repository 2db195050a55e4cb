/*
 * Handles the OkHttp result of the verification-code request for one RingtoneFakeActivity. The
 * body is read on OkHttp's thread, its JSON message is stored as the activity's expected code, and
 * the toast and timer work is posted to the UI thread. Network failures and unreadable bodies both
 * end in the same error toast.
 */
package com.cyrilio.jingcallshow.view.activity;

import com.cyrilio.jingcallshow.clipvideo.utils.ToastTool;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class VerifyCallback implements Callback {
    final RingtoneFakeActivity activity;

    VerifyCallback(RingtoneFakeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(e, "e");
        // OkHttp calls this method off the main thread, so the toast is posted with runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ToastTool.showWhiteToast(activity, "获取验证码出错啦");
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Intrinsics.checkParameterIsNotNull(call, "call");
        String resp = null;
        ResponseBody body = response.body();
        if (body != null) {
            // body.string() consumes the stream, so the body can be read only once. The text is
            // parsed twice below from this single string.
            resp = body.string();
        }

        try {
            // optInt returns 0 when "status_code" is absent, and 0 takes the error branch.
            final int status = (new JSONObject(resp)).optInt("status_code");
            String message = (new JSONObject(resp)).optString("message");
            // The code is stored before the status is checked, so an error response also replaces
            // it. The field is written here on OkHttp's thread and read on the UI thread.
            RingtoneFakeActivity.setExpectedCode(activity, message);
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (status == 200) {
                        // The timer is started only for status 200, so failed requests leave the
                        // fetch button available.
                        RingtoneFakeActivity.getTimer(activity).start();
                        ToastTool.showWhiteToast(activity, "发送成功");
                    } else {
                        ToastTool.showWhiteToast(activity, "获取验证码出错啦");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // No body, or not JSON: reported as a failed request.
            onFailure(call, new IOException(e));
        }
    }
}
