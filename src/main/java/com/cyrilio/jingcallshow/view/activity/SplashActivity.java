/*
 * Runs the launch screen. Each start resets three CallShowPrefs counters to 1, then either goes
 * straight to SDK setup when the privacy agreement flag is already stored or shows a
 * PermissionRequestDialog, whose callbacks lead to the same setup. initSdks starts the remote
 * fake-URL lookup without waiting for it, registers the ad position names, initialises the ad and
 * Umeng SDKs once per process, and asks AdManager for a splash ad. Each ad outcome schedules
 * jumpToMain on the shared handler, and the splashReady flag together with onPause and onResume
 * lets MainActivity open only while this screen is in the foreground.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.demo.kuky.thirdadpart.AdManager;
import com.demo.kuky.thirdadpart.AdListener;
import com.demo.kuky.thirdadpart.AdRepository;
import com.cyrilio.jingcallshow.CallApplication;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.bean.PermissionItem;
import com.cyrilio.jingcallshow.dao.CallShowPrefs;
import com.cyrilio.jingcallshow.dao.SharedPrefsHelper;
import com.cyrilio.jingcallshow.network.HttpClients;
import com.cyrilio.jingcallshow.util.AssetReader;
import com.cyrilio.jingcallshow.view.PermissionRequestDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    private FrameLayout adContainer;
    private LinearLayout logoPart;
    /**
     * Passed to MainActivity as the loadInterstitial extra; it stays true unless a splash ad is
     * actually shown, because onAdShow clears it.
     */
    private boolean loadInterstitial = true;
    private static final Handler uiHandler = new Handler();
    /**
     * Set by onResume and cleared by onPause. jumpToMain opens MainActivity only when it is true
     * and otherwise just sets it, so a jump that fires in the background is replayed by the next
     * onResume.
     */
    private boolean splashReady = false;

    @Override
    protected boolean shouldHideStatusBar() {
        return true;
    }

    @Override
    protected boolean shouldTrackAnalytics() {
        return false;
    }

    private float dpToPx(float value) {
        // Converts dp to pixels with the system density; the added 0.5 makes the later int cast
        // round to nearest, e.g. density 2.75 and 100 dp give 275.5, cast to 275.
        return Resources.getSystem().getDisplayMetrics().density * value + .5f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        adContainer = findViewById(R.id.ad_container);
        logoPart = findViewById(R.id.logo_part);
        // Every launch of this screen sets the three counters back to 1 before anything else runs.
        CallShowPrefs.setSlideCount(this, 1);
        CallShowPrefs.setPreSlideCount(this, 1);
        CallShowPrefs.setHotSlideCount(this, 1);
        checkPermissions();
    }

    private void scheduleJump(long delay) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                jumpToMain();
            }
        }, delay);
    }

    private void showPermissionDialog(final ArrayList<PermissionItem> missPermissions) {
        // The list can be empty when the permission is already held or the device is below Android
        // M; the dialog is still shown whenever the agreement flag is missing.
        PermissionRequestDialog dialog = PermissionRequestDialog.newInstance(missPermissions, false);
        // Granting, denying and closing all continue to initSdks, so setup never depends on the
        // permission being given.
        dialog.setResultCallback(new PermissionCallback() {
            @Override
            public void onAllPermissionsGranted() {
                initSdks();
            }

            @Override
            public void onPermissionsDenied(List<String> deniedPermission) {
                initSdks();
            }
        });
        dialog.setListener(new PermissionRequestDialog.PermissionDialogListener() {
            @Override
            public void onClose() {
                initSdks();
            }

            @Override
            public void onGrant(boolean agreed) {
                // The agreement flag is stored whatever agreed holds, so later launches skip the
                // dialog; setup continues from here only when agreed is true.
                SharedPrefsHelper.putBoolean(SplashActivity.this, "dialog_has_agreed", true);
                if (agreed) {
                    initSdks();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "permission");
    }

    private boolean isPermissionMissing(String perm) {
        // Below Android M runtime permissions are granted at install, so this reports nothing
        // missing there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED;
    }

    private boolean isPrivacyAgreed() {
        return SharedPrefsHelper.getBoolean(this, "dialog_has_agreed", false);
    }

    private void checkPermissions() {
        ArrayList<PermissionItem> permissions = new ArrayList<>();
        if (isPermissionMissing(Manifest.permission.READ_PHONE_STATE)) {
            List<String> phone = new ArrayList<>();
            phone.add(Manifest.permission.READ_PHONE_STATE);
            permissions.add(new PermissionItem("设备信息", "用于统计分析、改进APP", phone));
        }
        // Once agreed, setup runs directly even if READ_PHONE_STATE is still missing; the
        // permission item is used only by the dialog.
        if (isPrivacyAgreed()) {
            initSdks();
        } else {
            showPermissionDialog(permissions);
        }
    }

    // Asks the configured remote switch whether fake ringtone URLs should be used.
    private void loadFakeUrlConfig() {
        try {
            String fakeUrlConfigContent = AssetReader.readAssetText(this, "ringtone_url_configs.json");
            JSONObject configJson = new JSONObject(fakeUrlConfigContent);
            // optString returns an empty string when the key is absent, so no request is made then
            // and CallApplication.useFakeUrl keeps its current value.
            String fakeUrl = configJson.optString("use_fake_url");
            if (!TextUtils.isEmpty(fakeUrl)) {
                Request request = new Request.Builder().url(fakeUrl).build();
                HttpClients.getClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // enqueue delivers callbacks on an OkHttp worker thread, so the flag is
                        // written off the main thread; a network failure forces it to false.
                        CallApplication.useFakeUrl = false;
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody body = response.body();
                        if (body != null) {
                            String responseBody = body.string();
                            if (!TextUtils.isEmpty(responseBody)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseBody);
                                    // The flag becomes true only when the response has an enabled
                                    // field that reads as true; a missing body, an empty body or
                                    // unparsable JSON leaves it unchanged.
                                    boolean useFakeUrl = jsonObject.has("enabled") && jsonObject.optBoolean("enabled");
                                    CallApplication.useFakeUrl = useFakeUrl;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initSdks() {
        // The lookup is asynchronous, so the splash flow continues without waiting for its answer.
        loadFakeUrlConfig();
        AdRepository.setPositionNames(this, "splash_page",
                "slide_chosen", "slide_preview", "slide_summary_preview",
                "set_call_show", "call_assistant",
                "slide_chosen_insert2.0", "slide_preview_insert2.0", "slide_summary_preview_insert2.0",
                "main_tuia_float", "main_tuia_interstitial");
        AdRepository.loadAdConfig(this);

        // CallApplication.sdkInitialized is process-wide, so a second pass through the splash in
        // the same process skips SDK setup and the one-second pause.
        if (!CallApplication.sdkInitialized) {
            AdRepository.initSdk(getApplicationContext(), "YOUR_AD_APP_ID", false);
            UMConfigure.init(this, CallApplication.umengConfig.getAppKey(), CallApplication.umengConfig.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, CallApplication.umengConfig.getPushSecret());
            CallApplication.sdkInitialized = true;

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Analytics resume is reported here, after UMConfigure.init has run at least once in the
        // process.
        MobclickAgent.onResume(this);
        loadSplashAd();
    }

    private void loadSplashAd() {
        // The returned value is treated as a height in dp for the logo area below the ad; zero
        // leaves the logo part at its layout height.
        int adHeight = AdManager.Companion.getInstance().showSplash(this, adContainer, "splash_page", new AdListener() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdShow(int adHeight) {
                // Once an ad is visible the status bar turns black and the system UI flags are
                // reset to 0, undoing the hidden status bar this screen asked for.
                setStatusBarColor(Color.parseColor("#FF000000"));
                getWindow().getDecorView().setSystemUiVisibility(0);
                // This callback's height decides on its own whether the logo stays; it shadows the
                // value returned by showSplash, which only sizes the logo.
                if (adHeight == 0) {
                    logoPart.setVisibility(View.GONE);
                }
                loadInterstitial = false;
            }

            @Override
            public void onNoAd() {
                // No ad and disabled ads keep the logo up for 2 seconds before the jump; a dismissed
                // ad jumps after 2 ms.
                scheduleJump(2000L);
            }

            @Override
            public void onAdClosed() {
                scheduleJump(2L);
            }

            @Override
            public void onAdDisabled() {
                scheduleJump(2000L);
            }
        });
        if (adHeight != 0) {
            // The cast requires the logo part's parent to be a RelativeLayout; a returned height
            // of 100 on a density-3 screen becomes 300 px.
            RelativeLayout.LayoutParams  logoPartLp = (RelativeLayout.LayoutParams) logoPart.getLayoutParams();
            logoPartLp.height = (int) dpToPx(adHeight);
            logoPart.setLayoutParams(logoPartLp);
        }
    }

    // Opens the main screen only once the splash has finished while the activity is in the foreground;
    // otherwise the jump is deferred to onResume.
    private void jumpToMain() {
        // Example: the user leaves during the ad, onPause clears the flag, the delayed jump finds
        // it false and only sets it, and onResume then sees true and calls back here to open
        // MainActivity.
        if (this.splashReady) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("loadInterstitial", loadInterstitial);
            startActivity(intent);
            // finish removes the splash so Back from MainActivity does not return to it.
            finish();
        } else {
            this.splashReady = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.splashReady = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.splashReady) {
            jumpToMain();
        }
        // Set after the check, so the first onResume only arms the flag and a later jumpToMain
        // opens MainActivity at once.
        this.splashReady = true;
    }
}
