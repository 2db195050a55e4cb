/*
 * Base activity for the app's screens, adding shared toolbar, status-bar, permission and analytics
 * helpers. Runtime permissions go through requestPermissions, which stores a callback that
 * onRequestPermissionsResult later fires under request code 1. onResume and onPause report to
 * MobclickAgent when shouldTrackAnalytics allows it. The same pair registers and unregisters a
 * receiver that sets isHomePressed when the system closes its dialogs for the home or recent-apps
 * key. Subclasses override shouldHideStatusBar to make onCreate draw content behind a transparent
 * status bar.
 */
package com.cyrilio.jingcallshow.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyrilio.jingcallshow.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Reset to false in each onResume and set by closeDialogReceiver, so after a pause it tells
     * whether the home or recent-apps key caused it.
     */
    protected boolean isHomePressed=false;
    /**
     * Builds a black 18sp label, centers it in the toolbar through Toolbar.LayoutParams gravity,
     * and returns it so the caller can change the text later.
     */
    protected TextView addTitleView(Toolbar toolbar, String title){
        TextView textView=new TextView(this);
        textView.setTextColor(ContextCompat.getColor(this,R.color.black));
        textView.setText(title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        textView.setGravity(Gravity.CENTER);
        Toolbar.LayoutParams params=new Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        params.gravity=Gravity.CENTER;
        textView.setLayoutParams(params);
        toolbar.addView(textView);
        return textView;
    }

    //权限结果回调
    private PermissionCallback permissionCallback;

    public interface PermissionCallback {
        void onAllPermissionsGranted();

        void onPermissionsDenied(List<String> deniedPermissions);
    }

    //动态申请指定权限 permissions
    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> permissionList = new ArrayList<>();
        permissionCallback = callback;
        if (activity == null) return;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (permissionList.isEmpty()) {   //权限已经都通过了，可以将程序继续打开了
            permissionCallback.onAllPermissionsGranted();
        } else {   //将需要申请的权限存放到数组
            // Request code 1 must match the case in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), 1);
        }
    }
    //权限处理结果
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                List<String> permissionList = new ArrayList<>();
                // An empty grantResults, as when the request is interrupted, calls neither
                // callback method.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            // Reports names, not codes: for example, if permissions {A, B} return
                            // {GRANTED, DENIED}, the callback receives [B].
                            permissionList.add(permissions[i]);
                        }
                    }
                    if (permissionList.isEmpty()) {
                        permissionCallback.onAllPermissionsGranted();
                    } else {
                        permissionCallback.onPermissionsDenied(permissionList);
                    }
                }

        }
    }
    //沉浸式状态栏
    protected void setStatusBarColor(@ColorInt int color) {
        // Needs setContentView to have run first, because the first child of the content frame is
        // read below and would be null otherwise.
        Window window = getWindow();
        // Clears the translucent flag so a translucent status bar set in onCreate does not hide
        // the new color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        ViewGroup mContentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        // Makes the root layout pad itself below the status bar, and requestApplyInsets re-sends
        // the insets so the padding takes effect on a view that is already laid out.
        mChildView.setFitsSystemWindows(true);
        ViewCompat.requestApplyInsets(mChildView);
    }

    /**
     * Subclasses return false to skip the MobclickAgent calls in onResume and onPause. The two
     * calls are checked the same way, so they stay paired.
     */
    protected boolean shouldTrackAnalytics() {
        return true;
    }
    protected boolean shouldHideStatusBar(){
        return false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Sets isHomePressed only for ACTION_CLOSE_SYSTEM_DIALOGS whose "reason" extra is "homekey" or
     * "recentapps". Other reasons leave the flag unchanged.
     */
    private  final BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(TextUtils.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS,intent.getAction())){
                String reason=intent.getStringExtra("reason");
                if(TextUtils.equals("homekey",reason) || TextUtils.equals("recentapps",reason)){
                    isHomePressed=true;
                }

            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        if (shouldTrackAnalytics()) {
            MobclickAgent.onResume(this);
        }
        isHomePressed=false;
        // Registered on every resume and unregistered on every pause, so the receiver is live only
        // while the activity is in the foreground. Each register has exactly one matching
        // unregister.
        registerReceiver(closeDialogReceiver,new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shouldTrackAnalytics()) {
            MobclickAgent.onPause(this);
        }
        unregisterReceiver(closeDialogReceiver);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside super.onCreate of subclasses, before their own setContentView.
        if (shouldHideStatusBar()) {
        // Android 4.4 全局沉浸状态栏代码
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
                // On 4.4 only the translucent-status flag is available, so it is ORed into the
                // existing window flags.
                localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
                getWindow().setAttributes(localLayoutParams);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From 5.0 up, LAYOUT_FULLSCREEN lays content out under the status bar,
                // LAYOUT_STABLE keeps the insets fixed, and the bar is made transparent with the
                // action bar hidden.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
            }
        }
    }
}
