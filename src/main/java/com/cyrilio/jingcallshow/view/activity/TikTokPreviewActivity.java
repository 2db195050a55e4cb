/*
 * Plays a local video full-screen and lets the user set it as a live wallpaper or as the call-show
 * theme, either for everyone or for one contact. start passes the file path. onCreate copies the
 * video into the cache, loads a thumbnail and starts playback, which onPause stops and onResume
 * restarts. The call-show button leads through ThemeSetPopup either to ContactsActivity, with a
 * Theme whose video is the path, or to RingtoneSetPopup, whose choice runs applyTheme. applyTheme
 * may install the ringtone audio first, then stores the path and the Theme JSON as the selected
 * theme in shared preferences.
 */
package com.cyrilio.jingcallshow.view.activity;

import cn.jzvd.JZVideoPlayer;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.bean.ThemeData;
import com.cyrilio.jingcallshow.clipvideo.record.VideoCropActivity;
import com.cyrilio.jingcallshow.dao.CallShowPrefs;
import com.cyrilio.jingcallshow.dao.SharedPrefsHelper;
import com.cyrilio.jingcallshow.service.LiveWallpaperService;
import com.cyrilio.jingcallshow.util.DensityUtil;
import com.cyrilio.jingcallshow.util.DialogUtils;
import com.cyrilio.jingcallshow.util.DownloadUtils;
import com.cyrilio.jingcallshow.util.FileCopier;
import com.cyrilio.jingcallshow.util.PermissionHelper;
import com.cyrilio.jingcallshow.util.RingtoneInstaller;
import com.cyrilio.jingcallshow.view.RingtoneSetPopup;
import com.cyrilio.jingcallshow.view.ThemeSetPopup;
import com.cyrilio.jingcallshow.view.WallpaperSetPopup;
import com.cyrilio.jingcallshow.view.widget.CustomVideoPlayer;

import java.io.File;

public class TikTokPreviewActivity extends BaseActivity {

    /**
     * Local video path from the intent; it also serves as the theme url and is compared with the
     * stored selected_url.
     */
    private String filePath;

    private ImageView backButton;
    private TextView wallpaperButton;
    private TextView callShowButton;
    private CustomVideoPlayer videoPlayer;

    @Override
    protected boolean shouldHideStatusBar() {
        return true;
    }

    private void initListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperSetPopup popup = new WallpaperSetPopup(TikTokPreviewActivity.this);
                // The offsets of 80 and 110 dp shift the popup left of the button and up from it.
                popup.showAsDropDown(v, -DensityUtil.dpToPx(TikTokPreviewActivity.this, 80), -DensityUtil.dpToPx(TikTokPreviewActivity.this, 110));
                popup.setListener(new WallpaperSetPopup.WallpaperSetListener() {
                    @Override
                    public void onSetWithVolume() {
                        // Both choices save the same wallpaper path; only the mute flag passed to
                        // setLiveWallpaper differs.
                        CallShowPrefs.setWallpaperFilePath(TikTokPreviewActivity.this, filePath);
                        LiveWallpaperService.setLiveWallpaper(TikTokPreviewActivity.this, false);
                    }

                    @Override
                    public void onSetWithoutVolume() {
                        CallShowPrefs.setWallpaperFilePath(TikTokPreviewActivity.this, filePath);
                        LiveWallpaperService.setLiveWallpaper(TikTokPreviewActivity.this, true);
                    }//onSetWithoutVolume
                });
            }//onClick
        });
        callShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View anchor) {
                // Nothing opens unless ensurePermissions returns true.
                if (!PermissionHelper.ensurePermissions(TikTokPreviewActivity.this)) {
                    return;
                }
                String selected = SharedPrefsHelper.getString(TikTokPreviewActivity.this,
                        "selected_url");
                ThemeSetPopup popup = new ThemeSetPopup(TikTokPreviewActivity.this);
                // When this video is already the selected theme, the popup's default option shows
                // the set_as_selected text instead.
                if(TextUtils.equals(filePath, selected)){
                    popup.setDefaultText(getResources().getString(R.string.set_as_selected));
                }
                popup.showAsDropDown(anchor, -DensityUtil.dpToPx(TikTokPreviewActivity.this, 80),
                        -DensityUtil.dpToPx(TikTokPreviewActivity.this, 105));
                popup.setListener(new ThemeSetPopup.ThemeSetListener() {
                    @Override
                    public void onSetDefault() {
                        showSetDialog(anchor, null, filePath);
                    }

                    @Override
                    public void onSetForSomeone() {
                        openContacts();
                    }//onSetForSomeone
                });
            }//onClick
        });
    }//initListeners

    private void openContacts(){
        if (!PermissionHelper.ensurePermissions(this)) {
            return;
        }
        // The theme carries the local path as its video, the same value applyTheme stores as the
        // url.
        ThemeData.Theme theme = new ThemeData.Theme();
        theme.setVideo(filePath);
        theme.setTitle("抖音分享");
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra("theme", theme);
        startActivity(intent);
    }//openContacts

    /**
     * selected is read once, when the popup is built, so both choices compare url against the
     * stored value from that moment.
     */
    private void showSetDialog(View anchor, TextView statusText, String url){
        String selected = SharedPrefsHelper.getString(this,
                "selected_url");
        RingtoneSetPopup popup = new RingtoneSetPopup(TikTokPreviewActivity.this);
        popup.setListener(new RingtoneSetPopup.RingtoneSetListener() {
            @Override
            public void onReplace() {
                // Choosing the current theme again only shows the success dialog and skips the
                // install.
                if(TextUtils.equals(url, selected)){
                    DialogUtils.showSetOkDialog(TikTokPreviewActivity.this);
                }else {
                    if(statusText != null) {
                        statusText.setText(getResources().getString(R.string.set_as_selected));
                    }
                    // Replace passes keep as false, so the audio is also set as the ringtone;
                    // onKeep passes true and only saves the selection.
                    applyTheme(url, false);
                }
            }//onReplace

            @Override
            public void onKeep() {
                if(TextUtils.equals(url, selected)){
                    DialogUtils.showSetOkDialog(TikTokPreviewActivity.this);
                }else {
                    if(statusText != null) {
                        statusText.setText(getResources().getString(R.string.set_as_selected));
                    }
                    applyTheme(url, true);
                }
            }//onKeep
        });
        popup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }//showSetDialog

    private void applyTheme(String path, boolean keep) {
        // Both paths are derived from the theme url, so they point at the copy checkVideoCacheFile
        // made in onCreate; with no video there, nothing happens.
        String videoPath = DownloadUtils.getVideoPathByUrl(this, path);
        String audioPath = DownloadUtils.getAudioPath(this, path);
        if(!new File(videoPath).exists()){ //如果视频不存在，无法生成音频
            return;
        }
        DialogUtils.showProgressDialog(TikTokPreviewActivity.this);
        if(!keep) {
            File audioFile = new File(audioPath);
            // A zero-length audio file counts as missing and is produced again.
            if (audioFile.exists() && audioFile.length() > 0) {
                // 确保音频文件存在，进行设置
                RingtoneInstaller.INSTANCE.setAsRingtone(this, RingtoneManager.TYPE_RINGTONE, audioPath, "抖音分享");
            } else {
                // Copies the video to the audio path, then runs applyTheme again with the same
                // arguments; on that pass the audio file exists and the ringtone branch runs.
                FileCopier.copy(videoPath, audioPath, new FileCopier.CopyListener() {
                    @Override
                    public void onSuccess() {
                        // The run again shows its own progress dialog.
                        DialogUtils.dismissProgressDialog();
                        applyTheme(path, keep);
                    }

                    @Override
                    public void onFailure() {
                        DialogUtils.dismissProgressDialog();
                    }
                });
                // Returns here, so the selection is saved only by the retry and not twice.
                return;
            }
        }
        ThemeData.Theme theme = new ThemeData.Theme();
        theme.setTitle("抖音分享");
        theme.setVideo(path);
        DialogUtils.showSetOkDialog(TikTokPreviewActivity.this);

        // 更新选中主题
        SharedPrefsHelper.putString(TikTokPreviewActivity.this, "selected_url", path);
        // selected_bean holds the Theme as JSON next to selected_url; both keys are written
        // together so they describe the same theme.
        SharedPrefsHelper.putString(TikTokPreviewActivity.this, "selected_bean", new Gson().toJson(theme));
    }//applyTheme

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tik_tok_preview);

        filePath = getIntent().getStringExtra("com.cyrilio.callshow.file_path");
        // The local path stands for the theme's url: applyTheme, the contact screen and the call
        // window look for the video at videos/md5(path), so it is copied there once.
        VideoCropActivity.checkVideoCacheFile(this, filePath);

        backButton = findViewById(R.id.preview_back);
        wallpaperButton = findViewById(R.id.set_no_water_marker_wallpaper);
        callShowButton = findViewById(R.id.set_no_water_marker_call_show);
        videoPlayer = findViewById(R.id.preview_video);

        Glide.with(this).load(filePath).apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)).into(videoPlayer.thumbImageView);

        // setUp, then release and startVideo begin playback from a clean state; onResume repeats
        // release and startVideo after onPause has released every player.
        videoPlayer.setUp(filePath, JZVideoPlayer.SCREEN_WINDOW_NORMAL);
        JZVideoPlayer.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);
        videoPlayer.release();
        videoPlayer.startVideo();

        initListeners();
    }//onCreate

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JZVideoPlayer.releaseAllVideos();
    }//onDestroy

    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.release();
        videoPlayer.startVideo();
    }

    /**
     * The extra key must match the one onCreate reads.
     */
    public static void start(Context context, String path){
        Intent intent = new Intent(context, TikTokPreviewActivity.class);
        intent.putExtra("com.cyrilio.callshow.file_path", path);
        context.startActivity(intent);
    }

}//TikTokPreviewActivity
