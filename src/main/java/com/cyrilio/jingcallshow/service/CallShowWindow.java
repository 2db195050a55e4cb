/*
 * Shows a full-screen incoming-call screen over other apps while the phone rings, driven by call
 * states passed to onCallState. On ringing it fills the reused view for the caller: name, number,
 * photo, answer and refuse button images, and a muted, looping video. The video comes first from
 * the caller's saved entry and then from the selected theme. The window is added only when a video
 * file exists. Answering or refusing from the buttons, or the call going idle or off-hook, removes
 * the window and stops the flash. The showing flag records whether the view is attached, and each
 * removal path checks and clears it.
 */
package com.cyrilio.jingcallshow.service;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.bean.ThemeData;
import com.cyrilio.jingcallshow.dao.ContactsEntityDao;
import com.cyrilio.jingcallshow.dao.SharedPrefsHelper;
import com.cyrilio.jingcallshow.entity.ContactsEntity;
import com.cyrilio.jingcallshow.manager.CallShowManager;
import com.cyrilio.jingcallshow.util.CallUtil;
import com.cyrilio.jingcallshow.util.ContactUtils;
import com.cyrilio.jingcallshow.util.DatabaseManager;
import com.cyrilio.jingcallshow.util.Md5Utils;

import java.io.File;

public class CallShowWindow implements View.OnClickListener {
    private WindowManager windowManager;
    private View rootView;
    private WindowManager.LayoutParams layoutParams;
    public final static String TAG = "b";
    private CallService callService;
    private Gson gson;

    public CallShowWindow(CallService callService) {
        this.callService = callService;
        windowManager = (WindowManager) callService.getSystemService(Context.WINDOW_SERVICE);
        gson = new Gson();
        // On O and later the window uses TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ERROR and also dismiss the keyguard. Both variants fill the screen, show
        // over the lock screen and use a transparent pixel format.
        layoutParams = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSPARENT)
                : new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSPARENT);

        // From P on, content is kept out of display cutout areas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // Inflated once and reused for every call; fillContent rewrites its contents before each
        // attach.
        rootView = LayoutInflater.from(callService).inflate(R.layout.call_show, null);
    }

    /**
     * Binds the shared view for one caller and returns whether a video file was found; onCallState
     * shows the window only on true. The button images are taken in this order: the contact's
     * saved pair, then the selected theme's pair. Glide shows the bundled answer and refuse icons
     * while loading and on load failure.
     */
    private boolean fillContent(String phoneNumber) {
        ImageView portraitView = (ImageView) rootView.findViewById(R.id.call_show_portrait_imageView);
        ImageView answerView = (ImageView) rootView.findViewById(R.id.call_show_answer_imageView);
        ImageView refuseView = (ImageView) rootView.findViewById(R.id.call_show_refuse_imageView);
        TextView callerTextView = (TextView) rootView.findViewById(R.id.call_show_caller_textView);
        TextView numberTextView = (TextView) rootView.findViewById(R.id.call_show_number_textView);

        answerView.setOnClickListener(this);
        refuseView.setOnClickListener(this);

        // Restarts the answer button animation each time the screen is filled.
        Animation animation = AnimationUtils.loadAnimation(callService.getApplicationContext(), R.anim.show_call_answer);
        answerView.startAnimation(animation);

        // An empty name skips the per-contact lookup below and leaves the caller text blank.
        String name = ContactUtils.getContactNameByPhone(callService, phoneNumber);
        callerTextView.setText(name);
        numberTextView.setText(phoneNumber);
        Bitmap portrait = ContactUtils.getContactPhoto(callService, phoneNumber);
        Glide.with(callService.getApplicationContext()).load(portrait).into(portraitView);

        Uri videoUri = null;
        String answerImgUrl = null;
        String refuseImgUrl = null;

        // 根据联系人名称获取是否已设置联系人视频
        if (!TextUtils.isEmpty(name)) {
            // Matches the saved entry by display name, not by number; unique() gives the single
            // match, or null when there is none.
            ContactsEntity contactsEntity = DatabaseManager.getInstance(callService)
                    .getDaoSession().getContactsEntityDao()
                    .queryBuilder().where(ContactsEntityDao.Properties.Name.eq(name))
                    .unique();
            if (contactsEntity != null) {
                answerImgUrl = contactsEntity.getAnswerImgUrl();
                refuseImgUrl = contactsEntity.getRefuseImgUrl();
                callerTextView.setText(contactsEntity.getName());
                // Per-contact videos sit in the app's external files "videos" folder, named by the
                // entry's keyword; keyword k gives <external files>/videos/k.
                String videoPath = callService.getExternalFilesDir(null) + "/videos/" +
                        contactsEntity.getKeyword();
                File videoFile = new File(videoPath);
                if (videoFile.exists()) {
                    videoUri = Uri.fromFile(videoFile);
                }
            }
        }

        // 如果为空，则表示没有设置联系人视频，获取默认主题视频
        if (videoUri == null) {
            // Theme videos are cached under the MD5 of their URL, so URL u maps to videos/md5(u).
            // A missing file leaves videoUri null.
            String url = SharedPrefsHelper.getString(callService, "selected_url");
            if (!TextUtils.isEmpty(url)) {
                String videoPath = callService.getExternalFilesDir(null) + "/videos/" +
                        Md5Utils.md5(url);
                File videoFile = new File(videoPath);
                if (videoFile.exists()) {
                    videoUri = Uri.fromFile(videoFile);
                }
            }
        }

        // 设置接听拒绝按钮
        if (TextUtils.isEmpty(answerImgUrl) || TextUtils.isEmpty(refuseImgUrl)) {
            // If either contact image is empty, both are replaced by the theme's pair so the two
            // buttons come from one source. A missing or unparsable saved theme throws. That
            // exception is caught here and leaves whatever was assigned before the failure.
            try {
                String json = SharedPrefsHelper.getString(callService, "selected_bean");
                ThemeData.Theme selectedBean = gson.fromJson(json, ThemeData.Theme.class);
                answerImgUrl = selectedBean.getAnswer();
                refuseImgUrl = selectedBean.getRefuse();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(answerImgUrl)) {
            Glide.with(callService)
                    .load(answerImgUrl)
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .placeholder(R.drawable.ic_call_answer)
                            .error(R.drawable.ic_call_answer))
                    .into(answerView);
        }

        if (!TextUtils.isEmpty(refuseImgUrl)) {
            Glide.with(callService)
                    .load(refuseImgUrl)
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .placeholder(R.drawable.ic_call_refuse)
                            .error(R.drawable.ic_call_refuse))
                    .into(refuseView);
        }

        // With no video the method returns false and the window is not shown, although the views
        // were already bound above.
        if (videoUri == null) {
            return false;
        } else {
            VideoView videoView = rootView.findViewById(R.id.call_show_videoView);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(videoUri);
            videoView.start();
            // Volume is set to zero when the clip is prepared. On completion it is muted again and
            // restarted, which loops the clip.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setVolume(0f, 0f);
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.setVolume(0f, 0f);
                    mp.start();
                }
            });
            return true;
        }
    }

    /**
     * True only while rootView is attached to the window manager; checked before every add and
     * remove.
     */
    private boolean showing = false;

    /**
     * Ringing builds and shows the window once and ignores repeats while it is showing. Idle and
     * off-hook only act when the window is showing. They fall through to remove it, clear the flag
     * and call stopFlash whether or not flash was started. Any other state value returns at once.
     */
    public void onCallState(int state, String phoneNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: {
                if (!showing) {
                    return;
                }
                break;
            }
            case TelephonyManager.CALL_STATE_RINGING: {
                if (showing) {
                    return;
                }

                // No video found: return without attaching, leaving showing false.
                if (!fillContent(phoneNumber)) {
                    return;
                }

                windowManager.addView(rootView, layoutParams);
                showing = true;
                // 当来电时候，判断用户是否选择了闪光灯
                if (SharedPrefsHelper.getBoolean(callService, "menu_led_flash", false)) {
                    CallShowManager.getInstance().startFlash();
                }
                return;
            }
            case TelephonyManager.CALL_STATE_OFFHOOK: {
                if (!showing) {
                    return;
                }
                break;
            }
            default:
                return;
        }
        // 当接听或挂断后，如果闪光灯还开启，则关闭
        windowManager.removeView(rootView);
        showing = false;
        CallShowManager.getInstance().stopFlash();
    }

    @Override
    public void onClick(View v) {
        // Each button stops the flash before acting on the call. The removal sits in finally, so
        // the screen goes away even when accepting or ending the call throws. The showing check
        // prevents a second removal when the call-state path already removed the view.
        switch (v.getId()) {
            case R.id.call_show_answer_imageView:
                Log.e(TAG, "onClick: 接听----");
                try {
                    CallShowManager.getInstance().stopFlash();
                    CallUtil.getInstance(callService).acceptCall();
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    if (showing) {
                        windowManager.removeView(rootView);
                        showing = false;
                    }
                }
                break;
            case R.id.call_show_refuse_imageView:
                Log.e(TAG, "onClick: 拒绝----");
                try {
                    CallShowManager.getInstance().stopFlash();
                    CallUtil.getInstance(callService).endCall();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (showing) {
                        windowManager.removeView(rootView);
                        showing = false;
                    }
                }
                break;
        }
    }
}
