/*
 * Shows a full-screen vertical pager of theme videos, one item per page held by a PagerSnapHelper,
 * with pages of data fetched from ThemeApi and added to videos. Whenever the snapped page may have
 * changed, playCurrentVideo plays the local file, starts a download or shows the mobile-data
 * prompt. That happens on resume, when a scroll comes to rest, when a download finishes and when
 * the network changes. Each time a scroll comes to rest, a stored slide count also goes up, and
 * that count decides when ads appear. The EventBus registration in onCreate and the handler,
 * player and subscription are all released in onDestroy.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.demo.kuky.thirdadpart.AdListener;
import com.demo.kuky.thirdadpart.AdManager;
import com.google.gson.Gson;
import com.cyrilio.cryption.CryptionJNI;
import com.cyrilio.jingcallshow.CallApplication;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.api.ThemeApi;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.bean.VideoThemeBean;
import com.cyrilio.jingcallshow.dao.CallShowPrefs;
import com.cyrilio.jingcallshow.event.AdShowEvent;
import com.cyrilio.jingcallshow.event.DownloadCompleteEvent;
import com.cyrilio.jingcallshow.event.NetworkChangeEvent;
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
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功 能： 预览影片页面
 */

public class HotSummaryPreviewActivity extends BaseActivity {

    /**
     * Handler for delayed replay retries and the mute update; cleared in onDestroy.
     */
    private Handler handler = new Handler();
    private RecyclerView previewList;
    private ImageView backButton;

    private VideoPlayAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PagerSnapHelper snapHelper;
    private FrameLayout adContainer;
    private TextView skipView;

    /**
     * Set only by a real scroll with videos loaded and cleared once the idle handler has run, so
     * an idle state without movement neither replays the video nor counts a slide.
     */
    private boolean hasScrolled = false;

    private int themeId;
    private int initialPosition;

    private List<VideoDataBean> videos = new ArrayList<>();
    /**
     * 1-based page index, incremented before each load-more request and put back when that page
     * fails.
     */
    private int page = 1;
    private Disposable loadSubscription;

    /**
     * The extra keys must match the ones onCreate reads; position is the item scrolled to once the
     * first page arrives.
     */
    public static void start(Context context, int position, int themeId) {
        Intent intent = new Intent(context, HotSummaryPreviewActivity.class);
        intent.putExtra("com.cyrilio.callshow.preview_position", position);
        intent.putExtra("com.cyrilio.callshow", themeId);
        context.startActivity(intent);
    }

    @Override
    protected boolean shouldHideStatusBar() {
        return true;
    }

    /**
     * Plays whatever page is snapped now, which may not be the item that finished downloading.
     * While paused nothing plays; onResume plays the page then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fileDetect(DownloadCompleteEvent e) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;
        playCurrentVideo(previewList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void networkChangeDetector(NetworkChangeEvent e) {
        // Type 1 plays at once. Types -1 and 0 play only if the file is local or mobile data is
        // allowed, otherwise the network dialog is shown. While paused nothing plays; onResume
        // plays the page then. With no page shown yet there is no video to look at.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;
        switch (e.getNetworkType()) {
            case -1:
            case 0:
                // The snap-view check must come first; without it getCurrentVideoFile would index
                // the data with the first visible position, which is -1 when nothing is laid out.
                if (snapHelper.findSnapView(layoutManager) != null && !getCurrentVideoFile().exists() && !CallApplication.allowMobileNetwork) {
                    DialogUtils.showPlayHintDialog(this);
                    // Stops any video still playing while the prompt is shown.
                    JZVideoPlayer.releaseAllVideos();
                    break;
                }
                // falls through: the video is already local, mobile data is allowed, or no page is
                // shown yet
            case 1:
                playCurrentVideo(previewList);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The slide count starts again at 1 each time this screen opens, so the ad spacing is
        // counted per visit.
        CallShowPrefs.setSlideCount(this, 1);
        setContentView(R.layout.activity_theme_preview);

        themeId = getIntent().getIntExtra("com.cyrilio.callshow", 0);
        initialPosition = getIntent().getIntExtra("com.cyrilio.callshow.preview_position", 0);

        previewList = findViewById(R.id.preview_theme_list);
        backButton = findViewById(R.id.preview_back);
        adContainer = findViewById(R.id.ad_container);
        skipView = findViewById(R.id.skip_view);
        adapter = new VideoPlayAdapter();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        snapHelper = new PagerSnapHelper();
        previewList.setLayoutManager(layoutManager);
        previewList.setAdapter(adapter);
        // Attached after the layout manager and adapter are set, so findSnapView can later locate
        // the centred page.
        snapHelper.attachToRecyclerView(previewList);
        loadVideos(themeId);
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        // Unregistering, disposing and clearing the handler here keep late events, responses and
        // retries off the finished screen. AdShowEvent(false) is posted afterwards.
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        JZVideoPlayer.releaseAllVideos();
        EventBus.getDefault().unregister(this);
        if (loadSubscription != null) {
            loadSubscription.dispose();
            loadSubscription = null;
        }
        EventBus.getDefault().post(new AdShowEvent(false));
    }

    private void playCurrentVideo(RecyclerView recyclerView) {
        // Stops any other player first, so only the page about to be handled can play.
        JZVideoPlayer.releaseAllVideos();
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView != null) {
            CustomVideoPlayer playerController = recyclerView.getChildViewHolder(snapView).itemView.findViewById(R.id.mp_video);
            TextView callShow = recyclerView.getChildViewHolder(snapView).itemView.findViewById(R.id.set_call_show);
            TextView wallpaper = recyclerView.getChildViewHolder(snapView).itemView.findViewById(R.id.set_wallpaper_theme);
            ProgressBar progressBar = recyclerView.getChildViewHolder(snapView).itemView.findViewById(R.id.theme_loading);
            Button callDefault = recyclerView.getChildViewHolder(snapView).itemView.findViewById(R.id.call_set_default_button);
            Button callSomeone = recyclerView.getChildViewHolder(snapView).itemView.findViewById(R.id.call_apply_someone_button);
            // The other views are looked up from the same item layout and are used without null
            // checks; only a missing player ends the call.
            if (playerController == null) {
                return;
            }
            // A snap view exists here, so getCurrentVideoFile refers to this same snapped item.
            if (getCurrentVideoFile().exists()) {
                callShow.setVisibility(View.VISIBLE);
                wallpaper.setVisibility(View.VISIBLE);
                callDefault.setVisibility(View.VISIBLE);
                callSomeone.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                DialogUtils.dismissPlayHintDialog();
                playerController.setUp(getCurrentVideoFile().getAbsolutePath(), JZVideoPlayer.SCREEN_WINDOW_NORMAL);
                JZVideoPlayer.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);
                playerController.release();
                playerController.startVideo();
                // Applies the adapter's mute state 100 ms after playback starts; because it goes
                // through handler, it is dropped if onDestroy clears the handler first, and any
                // failure is only printed.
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
            } else {
                callShow.setVisibility(View.INVISIBLE);
                wallpaper.setVisibility(View.INVISIBLE);
                callDefault.setVisibility(View.INVISIBLE);
                callSomeone.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // Type 1 downloads at once; other types download only when mobile data is allowed,
                // else the prompt is shown. A finished download comes back through fileDetect,
                // which calls this method again.
                if (NetworkUtil.getNetworkType(this) == 1) {
                    DownloadUtils.downloadVideo(this, getCurrentVideo());
                } else if (!CallApplication.allowMobileNetwork) {
                    DialogUtils.showPlayHintDialog(this);
                } else {
                    DownloadUtils.downloadVideo(this, getCurrentVideo());
                }
            }
        } else {
            // No snapped view yet, for example before the first layout. Retries every 50 ms until
            // one is, or until onDestroy.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playCurrentVideo(previewList);
                }
            }, 50);
        }
    }

    private void loadVideos(int themeId) {
        loadSubscription = ThemeApi.getInstance().getVideoList(themeId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        // An exception in this consumer, for example from parsing, is routed by
                        // RxJava to the error consumer below, which rolls page back.
                        VideoThemeBean data = new Gson().fromJson(CryptionJNI.a(responseBody.string()), VideoThemeBean.class);
                        if (data == null) {
                            page--;
                            adapter.loadMoreFail();
                        } else if (data.getData() == null || data.getData().isEmpty()) {
                            adapter.loadMoreEnd();
                        } else {
                            if (!data.getData().isEmpty()) {
                                adapter.loadMoreComplete();
                                // The new items are added to videos and the whole list is given
                                // back to the adapter, so positions from earlier pages stay the
                                // same.
                                videos.addAll(data.getData());
                                adapter.setNewData(videos);
                                // Only the first page jumps to initialPosition; for example,
                                // start(context, 5, id) opens on the sixth video of that page.
                                if (page == 1) {
                                    layoutManager.scrollToPositionWithOffset(initialPosition, 0);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // The footer shows the failure; a tap on it asks for the same page again.
                        Log.e("HotSummaryPreview", "accept: ", e);
                        page--;
                        adapter.loadMoreFail();
                    }
                });
    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        previewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && hasScrolled) {
                    playCurrentVideo(recyclerView);
                    // With a frequency of 3, the stored count goes 1, 2, 3 over the first three
                    // settled swipes, so the ad shows on the third swipe, then on the sixth, and
                    // so on.
                    int slideCount = CallShowPrefs.getSlideCount(HotSummaryPreviewActivity.this);
                    int frequency = AdFrequency.getFrequency();
                    if (frequency > 0 && slideCount > 0 && slideCount % frequency == 0) {
                        // The "other" channel skips only the ad shown in the container; the
                        // interstitial is still requested.
                        if (!TextUtils.equals("other", CallApplication.channel)) {
                            AdContainerHelper.showAd(HotSummaryPreviewActivity.this, adContainer, skipView, "slide_summary_preview");
                        }
                        AdManager.Companion.getInstance().showInterstitial(HotSummaryPreviewActivity.this, "slide_summary_preview_insert2.0", new AdListener() {
                        });
                    }
                    // The incremented count is saved after every settled swipe, whether or not an
                    // ad was shown.
                    CallShowPrefs.setSlideCount(HotSummaryPreviewActivity.this, ++slideCount);
                    hasScrolled = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Movements of 1 px or less, or any movement before videos load, do not count as a
                // swipe.
                if (Math.abs(dy) > 1 && !videos.isEmpty()) {
                    hasScrolled = true;
                }
            }
        });
        // Each request loads the next page. page is rolled back if the request fails.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page number is raised before the request; both failure paths in loadVideos
                // lower it again, so a retry asks for the same page.
                ++page;
                loadVideos(themeId);
            }
        }, previewList);
    }

    /**
     * Has the same precondition as getCurrentVideo: at least one video must be loaded.
     */
    private File getCurrentVideoFile() {
        return new File(DownloadUtils.getVideoPath(this, getCurrentVideo()));
    }

    /**
     * Returns the snapped item, or the first visible item before any snap view exists. Needs at
     * least one loaded video, since get() must hit an existing index.
     */
    private VideoDataBean getCurrentVideo() {
        View snapView = snapHelper.findSnapView(layoutManager);
        int targetPos = 0;
        if (snapView == null) {
            targetPos = layoutManager.findFirstVisibleItemPosition();
        } else {
            targetPos = layoutManager.getPosition(snapView);
        }
        return adapter.getData().get(targetPos);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground, and onResume starts the
        // current page again.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also follows onCreate, so the first playback starts here and keeps retrying
        // until the first page is laid out.
        playCurrentVideo(previewList);
    }
}
