/*
 * Full-screen vertical pager of theme videos, where a PagerSnapHelper settles on one item at a
 * time. playSnapView plays the snapped item's downloaded file; when the file is missing it shows a
 * loading state and then either starts DownloadUtils.downloadVideo or shows a hint dialog,
 * depending on the network type and CallApplication.allowMobileNetwork. onCreate fills the adapter
 * from the intent list and scrolls to the tapped position. onResume starts playback, onPause
 * releases all players, and EventBus events for finished downloads and network changes call
 * playSnapView again while the screen is resumed. A slide counter in CallShowPrefs is reset to 1
 * on create and advanced after each settled scroll, and it decides when ads are shown.
 */
package com.cyrilio.jingcallshow.view.activity;

import cn.jzvd.JZVideoPlayer;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.demo.kuky.thirdadpart.AdManager;
import com.demo.kuky.thirdadpart.AdListener;
import com.cyrilio.jingcallshow.CallApplication;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.event.AdShowEvent;
import com.cyrilio.jingcallshow.event.DownloadCompleteEvent;
import com.cyrilio.jingcallshow.event.NetworkChangeEvent;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.dao.CallShowPrefs;
import com.cyrilio.jingcallshow.util.AdContainerHelper;
import com.cyrilio.jingcallshow.util.AdFrequency;
import com.cyrilio.jingcallshow.util.AudioMuter;
import com.cyrilio.jingcallshow.util.DialogUtils;
import com.cyrilio.jingcallshow.util.DownloadUtils;
import com.cyrilio.jingcallshow.util.NetworkUtil;
import com.cyrilio.jingcallshow.view.adapter.VideoPlayAdapter;
import com.cyrilio.jingcallshow.view.widget.CustomVideoPlayer;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemePreviewActivity extends BaseActivity {

    private ImageView backButton;
    private RecyclerView recyclerView;
    private FrameLayout adContainer;
    private TextView skipView;

    private VideoPlayAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PagerSnapHelper snapHelper;

    /**
     * Set by onScrolled once the vertical move exceeds 1 pixel and cleared after the idle
     * handling. An idle state that follows no real movement therefore neither replays the video
     * nor counts a slide.
     */
    private boolean hasScrolled = false;

    /**
     * position must be a valid index into data; the list travels as a parcelable extra.
     */
    public static void start(Context context, int position, ArrayList<VideoDataBean> data) {
        Intent intent = new Intent(context, ThemePreviewActivity.class);
        intent.putExtra("com.cyrilio.callshow.theme_layout_position", position);
        intent.putParcelableArrayListExtra("com.cyrilio.callshow.theme_list", data);
        context.startActivity(intent);
    }

    /**
     * Works on whichever item the snap helper currently centers. If none is snapped yet, for
     * example before the first layout after onResume, this retries every 50 ms until one is, or
     * until onDestroy.
     */
    private void playSnapView(RecyclerView recyclerView) {
        // Stops every player first, so the item that was playing stops even when the snapped item
        // cannot play yet.
        JZVideoPlayer.releaseAllVideos();

        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView != null) {
            CustomVideoPlayer videoPlayer = recyclerView.getChildViewHolder(snapView).itemView.findViewById(R.id.mp_video);
            final TextView wallpaperView = recyclerView.getChildViewHolder(snapView).itemView.findViewById(R.id.set_wallpaper_theme);
            final TextView callShowView = recyclerView.getChildViewHolder(snapView).itemView.findViewById(R.id.set_call_show);
            final ProgressBar loadingBar = recyclerView.getChildViewHolder(snapView).itemView.findViewById(R.id.theme_loading);

            Button defaultButton = recyclerView.getChildViewHolder(snapView).itemView.findViewById(R.id.call_set_default_button);
            Button someoneButton = recyclerView.getChildViewHolder(snapView).itemView.findViewById(R.id.call_apply_someone_button);

            // If the item has no player view, the method returns and the item's views are left as
            // they are.
            if (videoPlayer == null) return;

            // getVideoFile resolves the same snapped view through getCurrentVideo, so the file
            // checked belongs to this item.
            if (!getVideoFile().exists()) {
                wallpaperView.setVisibility(View.INVISIBLE);
                callShowView.setVisibility(View.INVISIBLE);

                defaultButton.setVisibility(View.INVISIBLE);
                someoneButton.setVisibility(View.INVISIBLE);

                loadingBar.setVisibility(View.VISIBLE);

                // A network type other than 1 needs allowMobileNetwork before a download starts;
                // without it only the hint dialog is shown and nothing is downloaded.
                if (NetworkUtil.getNetworkType(this) != 1 && !CallApplication.allowMobileNetwork) {
                    DialogUtils.showPlayHintDialog(this);
                } else {
                    DownloadUtils.downloadVideo(this, getCurrentVideo());
                }
            } else {
                wallpaperView.setVisibility(View.VISIBLE);
                callShowView.setVisibility(View.VISIBLE);

                defaultButton.setVisibility(View.VISIBLE);
                someoneButton.setVisibility(View.VISIBLE);

                loadingBar.setVisibility(View.GONE);

                // Closes a hint dialog that was shown while this file was missing.
                DialogUtils.dismissPlayHintDialog();

                videoPlayer.setUp(getVideoFile().getAbsolutePath(), JZVideoPlayer.SCREEN_WINDOW_NORMAL);
                JZVideoPlayer.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);

                // Resets this player before starting the file that setUp just gave it.
                videoPlayer.release();
                videoPlayer.startVideo();

                // The mute state is applied 100 ms after start through the handler, so onDestroy
                // can cancel it. Any exception is printed and then ignored.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AudioMuter.setMuted(adapter.isMuted());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        } else {
            // 尚未找到对齐的条目，稍后重试
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses the field, which is the same RecyclerView that every caller here passes
                    // in.
                    playSnapView(ThemePreviewActivity.this.recyclerView);
                }
            }, 50);
        }
    }

    // 监听事件
    private void bindListeners() {
        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Handles only the transition to idle after real movement, so each finished swipe
                // is handled once.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && hasScrolled) {
                    playSnapView(recyclerView);

                    // Trace with frequency 3: onCreate sets the count to 1, and the first, second
                    // and third settled slides read 1, 2 and 3. Ads show on the third slide, then
                    // the sixth, and so on. A frequency or count of 0 or less shows no ads.
                    int count = CallShowPrefs.getPreSlideCount(ThemePreviewActivity.this);
                    int frequency = AdFrequency.getFrequency();
                    if (frequency > 0 && count > 0) {
                        if (count % frequency == 0) {
                            // The "other" channel skips the container ad, but the interstitial
                            // below still shows.
                            if (!TextUtils.equals("other", CallApplication.channel)) {
                                AdContainerHelper.showAd(ThemePreviewActivity.this, adContainer, skipView, "slide_preview");
                            }

                            AdManager.Companion.getInstance().showInterstitial(ThemePreviewActivity.this, "slide_preview_insert2.0", new AdListener() {

                            });
                        }
                    }
                    // Advances on every settled slide, whether or not an ad was shown.
                    CallShowPrefs.setPreSlideCount(ThemePreviewActivity.this, count + 1);
                    hasScrolled = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A move of dy = 1 or -1 does not mark the list as scrolled.
                if (Math.abs(dy) > 1) {
                    hasScrolled = true;
                }
            }
        });
    }

    /**
     * new Handler() binds to the Looper of the thread that creates this screen, the main thread.
     * Cleared in onDestroy.
     */
    private Handler handler = new Handler();

    /**
     * The path comes from DownloadUtils for the current entry; the file may not exist yet.
     */
    private File getVideoFile() {
        return new File(DownloadUtils.getVideoPath(this, getCurrentVideo()));
    }

    /**
     * Returns the snapped item's entry. When nothing is snapped, the first visible position is
     * used.
     */
    private VideoDataBean getCurrentVideo() {
        View snapView = snapHelper.findSnapView(layoutManager);
        int index;
        if (snapView == null) {
            // Falls back to the first visible position, for example while the list is still laying
            // out.
            index = layoutManager.findFirstVisibleItemPosition();
        } else {
            index = layoutManager.getPosition(snapView);
        }

        // index is an adapter position, which matches the list given to setNewData in onCreate.
        return adapter.getData().get(index);
    }

    @Override
    protected boolean shouldHideStatusBar() {
        return true;
    }

    /**
     * Any completed download replays the snapped item, whichever video finished. While paused
     * nothing plays; onResume plays the snapped item then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fileDetect(DownloadCompleteEvent event) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;
        playSnapView(this.recyclerView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void networkChangeDetector(NetworkChangeEvent event) {
        // Type values other than -1, 0 and 1 are ignored. While paused nothing plays; onResume
        // plays the snapped item then.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;
        // With no file and no mobile permission, the player stops and the dialog shows, and break
        // keeps control from reaching case 1.
        switch (event.getNetworkType()) {
            case -1:
            case 0:
                if (!getVideoFile().exists() && !CallApplication.allowMobileNetwork) {
                    DialogUtils.showPlayHintDialog(this);
                    JZVideoPlayer.releaseAllVideos();
                    break;
                }
                // 视频已下载或允许移动网络时继续播放
            case 1:
                playSnapView(recyclerView);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_preview);
        // Registered here and unregistered in onDestroy; events that come while it is paused play
        // nothing.
        EventBus.getDefault().register(this);

        // Resets the counter on each opening, so the ad cadence counts slides from this visit
        // only.
        CallShowPrefs.setPreSlideCount(this, 1);

        int position = getIntent().getIntExtra("com.cyrilio.callshow.theme_layout_position", 0);
        ArrayList<VideoDataBean> datas = getIntent().getParcelableArrayListExtra("com.cyrilio.callshow.theme_list");

        recyclerView = findViewById(R.id.preview_theme_list);
        backButton = findViewById(R.id.preview_back);
        adContainer = findViewById(R.id.ad_container);
        skipView = findViewById(R.id.skip_view);

        adapter = new VideoPlayAdapter();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        snapHelper = new PagerSnapHelper();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        snapHelper.attachToRecyclerView(recyclerView);

        adapter.setNewData(datas);

        // Offset 0 puts the tapped item at the top, where the snap helper will find it. Playback
        // waits for onResume, which follows onCreate.
        layoutManager.scrollToPositionWithOffset(position, 0);

        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending mute tasks and the 50 ms retry loop of playSnapView, which would otherwise
        // keep running after destruction.
        handler.removeCallbacksAndMessages(null);
        JZVideoPlayer.releaseAllVideos();

        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new AdShowEvent(false));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops while the screen is hidden, and onResume starts the snapped item again.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also gives the first playback after onCreate, since onResume follows it.
        playSnapView(recyclerView);
    }
}
