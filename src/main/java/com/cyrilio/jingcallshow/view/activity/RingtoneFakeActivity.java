/*
 * Shows a ringtone title and description taken from the launch intent, and asks for a phone number
 * and a four-character verification code. Tapping the fetch button with a non-blank phone, while
 * no countdown runs, sends an asynchronous HTTP request whose VerifyCallback stores the server's
 * message as expectedCode and, on status 200, starts the shared 60-second timer. Tapping the set
 * button compares the typed code with expectedCode and finishes the screen on a match. The
 * countingDown flag, written by the timer callbacks and read by the fetch listener, is the state
 * that keeps a second request from being sent during the countdown.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.clipvideo.utils.ToastTool;
import com.cyrilio.jingcallshow.util.AssetReader;
import com.cyrilio.jingcallshow.network.HttpClients;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import okhttp3.Request;

import org.json.JSONObject;

public final class RingtoneFakeActivity extends BaseActivity {
    public static final Companion Companion = new Companion();
    /**
     * Holds the message from the last verification response. It stays empty until a response
     * arrives, and because blank codes are rejected before the comparison, no typed code can match
     * before then.
     */
    private String expectedCode = "";
    /**
     * Becomes true on the timer's ticks and false in onFinish. While it is true, taps on the fetch
     * button send nothing and show no message.
     */
    private boolean countingDown;
    /**
     * Maps view id to view for _$_findCachedViewById. It is created on the first lookup.
     */
    private HashMap _$_findViewCache;
    /**
     * Holds the single CountDownTimer. It is built on the first getValue and reused for every
     * later start and for the cancel in onDestroy.
     */
    private final Lazy timer;

    public RingtoneFakeActivity() {
        // 60 s countdown, created on first use, that blocks re-requesting a code while it runs
        timer = LazyKt.lazy(new Function0<CountDownTimer>() {
            @Override
            public CountDownTimer invoke() {
                // Runs 60000 ms in 1000 ms steps. onTick shows whole seconds by integer division,
                // so 59500 ms left shows as 59.
                return new CountDownTimer(60000L, 1000L) {
                    @Override
                    public void onFinish() {
                        // Clears the flag and puts back the orange text and original label, so the
                        // next tap can request a new code.
                        countingDown = false;
                        ((TextView) RingtoneFakeActivity.this._$_findCachedViewById(R.id.tvFetchVerification))
                                .setBackgroundResource(R.drawable.bg_verify_inactive);
                        ((TextView) RingtoneFakeActivity.this._$_findCachedViewById(R.id.tvFetchVerification))
                                .setTextColor(ContextCompat.getColor(RingtoneFakeActivity.this, R.color.deepFakeOrange));
                        ((TextView) RingtoneFakeActivity.this._$_findCachedViewById(R.id.tvFetchVerification))
                                .setText("免费获取验证码");
                    }

                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisUntilFinished) {
                        ((TextView) RingtoneFakeActivity.this._$_findCachedViewById(R.id.tvFetchVerification))
                                .setText(millisUntilFinished / 1000 + "s可重新发送");
                        ((TextView) RingtoneFakeActivity.this._$_findCachedViewById(R.id.tvFetchVerification))
                                .setBackgroundResource(R.drawable.bg_verify_inactive);
                        ((TextView) RingtoneFakeActivity.this._$_findCachedViewById(R.id.tvFetchVerification))
                                .setTextColor(ContextCompat.getColor(RingtoneFakeActivity.this, R.color.grayText));
                        // The flag is set on every tick, not when start is called.
                        countingDown = true;
                    }
                };
            }
        });
    }

    @Override
    protected boolean shouldHideStatusBar() {
        return true;
    }

    private final CountDownTimer getTimer() {
        // The first call to this getter builds the timer. onDestroy calls it too, so a screen that
        // never requested a code builds a timer there only to cancel it.
        return (CountDownTimer) timer.getValue();
    }

    /**
     * The request URL is the config value with the raw phone text appended: a config value U and
     * phone 123 give U123. If the key is missing, optString returns an empty string and the URL is
     * just the phone text.
     */
    private final void requestVerificationCode() {
        try {
            // The asset file is read and parsed again on every fetch tap, on the UI thread.
            String url = new JSONObject(AssetReader.readAssetText(this, "ringtone_url_configs.json")).optString("message_verify_url");
            // enqueue returns at once. OkHttp then calls VerifyCallback on a background thread,
            // which is why that class posts its UI work back to the main thread.
            HttpClients.getClient().newCall(new Request.Builder()
                    .url(url + ((EditText) _$_findCachedViewById(R.id.etPhone)).getText()).build()).enqueue(new VerifyCallback(this));
        } catch (Throwable thrown) {
            // An exception from reading the asset, parsing the JSON or building the request, such
            // as an invalid URL, leaves the click listener unchanged.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to a type variable is unchecked and erased, so nothing is checked at runtime
        // and the original throwable is thrown as is. The RuntimeException return type only lets
        // callers write throw rethrow(...).
        throw (T) thrown;
    }

    /**
     * Each id is looked up once with findViewById and then served from the map. A null result is
     * stored but reads back as null, so it is looked up again on the next call.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews and setListeners, because both look up views in
        // it.
        setContentView(R.layout.activity_ringtone_fake);
        initViews();
        setListeners();
    }

    private final void initViews() {
        // If an extra is missing, getStringExtra returns null and the TextView shows empty text.
        Intent i = getIntent();
        ((TextView) _$_findCachedViewById(R.id.tvRingtoneTitle)).setText(i.getStringExtra("title"));
        ((TextView) _$_findCachedViewById(R.id.tvRingtoneDescription)).setText(i.getStringExtra("content"));
        ((EditText) _$_findCachedViewById(R.id.etVerification)).setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(4)});
    }

    private final void setListeners() {
        ((ImageView) _$_findCachedViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        ((TextView) _$_findCachedViewById(R.id.tvSetRingtone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                String phone = ((EditText) _$_findCachedViewById(R.id.etPhone)).getText().toString();
                String code = ((EditText) _$_findCachedViewById(R.id.etVerification)).getText().toString();
                // isBlank treats whitespace-only input as empty, so "  " in either field shows the
                // incomplete-information toast.
                if (!StringsKt.isBlank(phone) && !StringsKt.isBlank(code)) {
                    // Succeeds only when the typed code equals the last server message exactly; no
                    // trimming or case folding is done.
                    if (TextUtils.equals(code, expectedCode)) {
                        ToastTool.showWhiteToast(RingtoneFakeActivity.this, "设置成功");
                        finish();
                    } else {
                        ToastTool.showWhiteToast(RingtoneFakeActivity.this, "验证码不匹配，请检查");
                    }
                } else {
                    ToastTool.showWhiteToast(RingtoneFakeActivity.this, "未填写完整信息");
                }

            }
        });
        ((TextView) _$_findCachedViewById(R.id.tvFetchVerification)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                String phone = ((EditText) _$_findCachedViewById(R.id.etPhone)).getText().toString();
                if (StringsKt.isBlank(phone)) {
                    ToastTool.showWhiteToast(RingtoneFakeActivity.this, "未填写手机");
                } else {
                    // A tap during the countdown is ignored without any message.
                    if (!countingDown) {
                        requestVerificationCode();
                    }

                }
            }
        });
        ((EditText) _$_findCachedViewById(R.id.etVerification)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                TextView tvSetRingtone = (TextView) _$_findCachedViewById(R.id.tvSetRingtone);
                // This only changes the button's look. The set button's click handler still runs
                // at any code length.
                if (s != null && s.length() == 4) {
                    tvSetRingtone.setBackgroundResource(R.drawable.bg_btn_enabled);
                    tvSetRingtone.setTextColor(ContextCompat.getColor(RingtoneFakeActivity.this, android.R.color.white));
                } else {
                    tvSetRingtone.setBackgroundResource(R.drawable.bg_btn_disabled);
                    tvSetRingtone.setTextColor(ContextCompat.getColor(RingtoneFakeActivity.this, R.color.grayText));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep updating
        // views of a destroyed activity.
        this.getTimer().cancel();
    }

    /**
     * This static getter and the two expectedCode accessors below are the entry points
     * VerifyCallback uses to reach the activity's private state.
     */
    public static final CountDownTimer getTimer(RingtoneFakeActivity $this) {
        return $this.getTimer();
    }

    public static final void setExpectedCode(RingtoneFakeActivity $this, String expectedCode) {
        $this.expectedCode = expectedCode;
    }

    public static final String getExpectedCode(RingtoneFakeActivity $this) {
        return $this.expectedCode;
    }

    public static final class Companion {
        /**
         * Each argument is checked, and the call throws if any is null. The extras use the keys
         * "title" and "content", which initViews reads back.
         */
        public final void start(Context context, String title, String content) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(title, "title");
            Intrinsics.checkParameterIsNotNull(content, "content");
            Intent it = new Intent(context, RingtoneFakeActivity.class);
            it.putExtra("title", title);
            it.putExtra("content", content);
            context.startActivity(it);
        }

        private Companion() {
        }
    }
}
