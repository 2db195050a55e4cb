package com.cyrilio.jingcallshow.clipvideo.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.clipvideo.utils.FileUtils;
import com.cyrilio.jingcallshow.util.DownloadUtils;
import com.cyrilio.jingcallshow.util.Md5Utils;
import com.cyrilio.jingcallshow.view.activity.AudioActivity;
import com.cyrilio.jingcallshow.view.activity.ThemePreviewActivity;
import com.cyrilio.jingcallshow.view.activity.ThemeUploadActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the picked video (extra "mCurrentVideoPath") and hands it on for the picker's "action":
 * "wallpaper" opens the theme preview (wallpaper and call show), "share" opens the upload form.
 * The video itself is not edited; the music picked here is only shown.
 */
public class VideoCropActivity extends BaseActivity {

    private static final int REQUEST_MUSIC = 1;

    private String videoPath;
    private String action;
    private String musicPath;
    private VideoView videoView;
    private TextView musicButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_crop);
        videoPath = getIntent().getStringExtra("mCurrentVideoPath");
        action = getIntent().getStringExtra("action");

        videoView = findViewById(R.id.crop_video);
        musicButton = findViewById(R.id.crop_music);
        videoView.setVideoPath(videoPath);
        videoView.start();

        findViewById(R.id.crop_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(VideoCropActivity.this, AudioActivity.class), REQUEST_MUSIC);
            }
        });
        findViewById(R.id.crop_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(action, "wallpaper")) {
                    startThemePriviewActivity(VideoCropActivity.this, videoPath);
                } else if (TextUtils.equals(action, "share")) {
                    startShareActivity(VideoCropActivity.this, videoPath);
                }
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MUSIC && resultCode == RESULT_OK && data != null) {
            musicPath = data.getStringExtra("url");
            musicButton.setText(getString(R.string.crop_music_chosen, new File(musicPath).getName()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }

    /**
     * Previews a local video as a one-item theme list (the same shape as the picker's drafts), so
     * it can be set as wallpaper or call show there.
     */
    public static void startThemePriviewActivity(Context context, String path) {
        checkVideoCacheFile(context, path);
        ArrayList<VideoDataBean> datas = new ArrayList<>();
        VideoDataBean dataBean = new VideoDataBean();
        VideoDataBean.PublisherBean publisherBean = new VideoDataBean.PublisherBean();
        publisherBean.setId(-1);
        publisherBean.setName("我的草稿");
        dataBean.setPublisher(publisherBean);
        dataBean.setTags(Collections.<VideoDataBean.TagBean>emptyList());
        dataBean.setTheme_id(-1);
        dataBean.setTitle(new File(path).getName());
        dataBean.setVideo(path);
        datas.add(dataBean);
        ThemePreviewActivity.start(context, 0, datas);
    }

    /** Shares a local video as a theme: the upload form, with no network address yet. */
    public static void startShareActivity(Context context, String path) {
        ThemeUploadActivity.start(context, path, null);
    }

    /**
     * A local video stands for its own "url": it is copied once to the cache name the theme
     * screens look for, videos/md5(path) (DownloadUtils.getVideoPathByUrl).
     */
    public static void checkVideoCacheFile(Context context, String path) {
        String cachePath = DownloadUtils.getVideoPathByUrl(context, path);
        if (!FileUtils.checkFileExits(cachePath)) {
            FileUtils.copyFile(path, new File(cachePath).getParent(), Md5Utils.md5(path));
        }
    }
}
