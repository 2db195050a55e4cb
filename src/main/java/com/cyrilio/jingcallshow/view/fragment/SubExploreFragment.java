/*
 * Shows a vertical feed of explore videos that snaps one item per page, and plays the snapped item
 * from its downloaded file or gets that file first. loadVideos appends each fetched page to
 * videoList and hands it to the adapter. Several triggers funnel into playSnappedVideo, which
 * finds the item through getCurrentVideo and getVideoFile: a scroll that stops after real
 * movement, becoming visible, onResume, a finished download, or a network change. The scrolled
 * flag is shared between the two scroll callbacks. Each completed slide is also counted in
 * CallShowPrefs, and an AdShowEvent is posted every AdFrequency slides.
 */
package com.cyrilio.jingcallshow.view.fragment;

import cn.jzvd.JZVideoPlayer;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrilio.cryption.CryptionJNI;
import com.cyrilio.jingcallshow.CallApplication;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.event.AdShowEvent;
import com.cyrilio.jingcallshow.event.DownloadCompleteEvent;
import com.cyrilio.jingcallshow.event.NetworkChangeEvent;
import com.cyrilio.jingcallshow.event.PageScrollEvent;
import com.cyrilio.jingcallshow.event.VideoFullStateEvent;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.bean.VideoExploreBean;
import com.cyrilio.jingcallshow.api.ThemeApi;
import com.cyrilio.jingcallshow.dao.CallShowPrefs;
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

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SubExploreFragment extends Fragment {

    /**
     * Static, so one Handler serves every instance of this fragment; the 50 ms retry it runs
     * checks isResumed before it calls playSnappedVideo again.
     */
    private static Handler handler = new Handler();
    private RecyclerView recyclerView;
    private BaseActivity activity;
    private PagerSnapHelper snapHelper;
    private VideoPlayAdapter videoAdapter;
    private LinearLayoutManager layoutManager;
    private List<VideoDataBean> videoList = new ArrayList<>();
    private io.reactivex.disposables.Disposable loadDisposable;
    /**
     * Set by onScrolled only when the list moved more than 1 px and cleared once the idle state is
     * handled, so an idle state with no real movement neither restarts playback nor counts a
     * slide.
     */
    private boolean scrolled = false;

    /**
     * When nothing is snapped it falls back to the first visible position; otherwise it passes the
     * remaining snap distance to findTargetSnapPosition. The result indexes straight into the
     * adapter's data, so that list must hold the position.
     */
    private VideoDataBean getCurrentVideo() {
        View target = snapHelper.findSnapView(layoutManager);
        int targetPos = 0;
        if (target == null) {
            targetPos = layoutManager.findFirstVisibleItemPosition();
        } else {
            int[] positions = snapHelper.calculateDistanceToFinalSnap(layoutManager, target);
            int dx = positions == null ? 0 : positions[0];
            int dy = positions == null ? 0 : positions[1];
            targetPos = snapHelper.findTargetSnapPosition(layoutManager, dx, dy);
        }
        return videoAdapter.getData().get(targetPos);
    }

    /**
     * The file's exists() check is what playSnappedVideo and networkChange use to tell a
     * downloaded video from one that still has to be fetched.
     */
    private File getVideoFile() {
        VideoDataBean video = getCurrentVideo();
        return new File(DownloadUtils.getVideoPath(activity, video));
    }

    /**
     * With a file on disk, this shows the action buttons and plays it. Without one, it hides them,
     * shows the spinner, and then either shows the hint dialog or starts the download. When no
     * item is snapped yet (layout not done), it calls itself again every 50 ms while the page is
     * resumed; onResume starts it again after a pause.
     */
    private void playSnappedVideo(RecyclerView recyclerView) {
        View target = snapHelper.findSnapView(layoutManager);
        // Every player is released first, even when no item is snapped yet, so the page just
        // scrolled away from stops before anything else starts.
        JZVideoPlayer.releaseAllVideos();
        if (target != null) {
            final CustomVideoPlayer jzPlayer = recyclerView.getChildViewHolder(target).itemView.findViewById(R.id.mp_video);
            final TextView setTheme = recyclerView.getChildViewHolder(target).itemView.findViewById(R.id.set_wallpaper_theme);
            final TextView setCallShow = recyclerView.getChildViewHolder(target).itemView.findViewById(R.id.set_call_show);
            final ProgressBar themeLoading = recyclerView.getChildViewHolder(target).itemView.findViewById(R.id.theme_loading);
            final Button callDefault = recyclerView.getChildViewHolder(target).itemView.findViewById(R.id.call_set_default_button);
            final Button callSomeone = recyclerView.getChildViewHolder(target).itemView.findViewById(R.id.call_apply_someone_button);
            // Both guards return after the views are looked up but before any visibility changes,
            // so a hidden page keeps its buttons as they were and starts no download.
            if (jzPlayer == null) return;
            if (!getUserVisibleHint()) return;
            if (!getVideoFile().exists()) {
                setTheme.setVisibility(View.INVISIBLE);
                setCallShow.setVisibility(View.INVISIBLE);
                callDefault.setVisibility(View.INVISIBLE);
                callSomeone.setVisibility(View.INVISIBLE);
                themeLoading.setVisibility(View.VISIBLE);
                int netState = NetworkUtil.getNetworkType(activity);
                // Network type 1, or a user who has allowed mobile data, starts the download; any
                // other type shows the hint dialog. Once the download finishes, a
                // DownloadCompleteEvent brings fileDetect back here, and this time the file branch
                // plays it.
                if (netState != 1 && !CallApplication.allowMobileNetwork) {
                    DialogUtils.showPlayHintDialog(activity);
                } else {
                    DownloadUtils.downloadVideo(activity, getCurrentVideo());
                }
            } else {
                setTheme.setVisibility(View.VISIBLE);
                setCallShow.setVisibility(View.VISIBLE);
                callDefault.setVisibility(View.VISIBLE);
                callSomeone.setVisibility(View.VISIBLE);
                themeLoading.setVisibility(View.GONE);
                // A hint dialog shown by an earlier pass or by networkChange is closed once the
                // file is there to play.
                DialogUtils.dismissPlayHintDialog();
                // here will play the video
                jzPlayer.setUp(getVideoFile().getAbsolutePath(), JZVideoPlayer.SCREEN_WINDOW_NORMAL);
                JZVideoPlayer.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);
                jzPlayer.release();
                jzPlayer.startVideo();
                // The mute state is taken from the adapter and applied 100 ms after startVideo; a
                // failure there is only printed and does not stop playback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AudioMuter.setMuted(videoAdapter.isMuted());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        } else {
            // no item snapped yet, try again shortly
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isResumed()) {
                        playSnappedVideo(SubExploreFragment.this.recyclerView);
                    }
                }
            }, 50);
        }
    }

    private void setListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // Example with frequency 5: stored counts 5 and 10 post an AdShowEvent. The count
                // is stored plus one afterwards, so a slide read as 5 writes 6. A frequency or
                // count of 0 posts nothing, which also keeps the modulo from dividing by zero.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                    playSnappedVideo(rv);
                    int currentSlideCount = CallShowPrefs.getSlideCount(activity);
                    int frequency = AdFrequency.getFrequency();
                    if (frequency > 0 && currentSlideCount > 0) {
                        if (currentSlideCount % frequency == 0) {
                            EventBus.getDefault().post(new AdShowEvent(true));
                        }
                    }
                    CallShowPrefs.setSlideCount(activity, currentSlideCount + 1);
                    scrolled = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Math.abs(dy) > 1) {
                    scrolled = true;
                }
            }
        });
        videoAdapter.setPositionClickListener(new VideoPlayAdapter.PositionClickListener() {
            @Override
            public void onPositionClick(int position, View view) {
                EventBus.getDefault().post(new VideoFullStateEvent(!videoAdapter.isExpanded())); // the state this tap flips to
            }
        });
        // BaseQuickAdapter calls this when the list nears its end; each call fetches another batch
        // of 15 through loadVideos.
        videoAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadVideos();
            }
        }, recyclerView);
    }

    /**
     * Asks for 15 videos per call. A null parse result or a request error marks load-more failed
     * (a tap on the footer asks again), and an empty or null list marks the end.
     */
    private void loadVideos() {
        loadDisposable = ThemeApi.getInstance().getExploreVideos(15)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody response) throws Exception {
                        // The body is read once with string() and passed through CryptionJNI.a
                        // before Gson parses it.
                        VideoExploreBean exploreBean = new com.google.gson.Gson().fromJson(CryptionJNI.a(response.string()), VideoExploreBean.class);
                        if (exploreBean == null) {
                            videoAdapter.loadMoreFail();
                        } else {
                            if (exploreBean.getData() == null || exploreBean.getData().isEmpty()) {
                                videoAdapter.loadMoreEnd();
                            } else if (!exploreBean.getData().isEmpty()) {
                                videoAdapter.loadMoreComplete();
                                // videoList only grows, and setNewData is handed that same list
                                // each time, so the adapter holds every batch loaded so far.
                                videoList.addAll(exploreBean.getData());
                                videoAdapter.setNewData(videoList);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("SubExploreFragment", "accept: ", throwable);
                        videoAdapter.loadMoreFail();
                    }
                });
    }

    /**
     * Fades the list as the outer pager scrolls away from page 0. For example, an offset of 0.25
     * gives alpha 0.75. Events for any other page position are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void alphaChange(PageScrollEvent event) {
        if (event.getPosition() != 0) return;
        recyclerView.setAlpha(1.0f - event.getPositionOffset());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fileDetect(DownloadCompleteEvent event) {
        // Any finished download runs a full replay of the snapped item. If its file now exists, it
        // plays; if not, the download or hint path runs again.
        playSnappedVideo(recyclerView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void networkChange(NetworkChangeEvent event) {
        // Hidden pages, and a list that holds no video yet, ignore network changes.
        if (!getUserVisibleHint() || videoAdapter.getData().isEmpty()) return;
        switch (event.getNetworkType()) {
            case -1:
            case 0:
                // With no file and mobile playback off, the hint is shown and all players are
                // stopped. The break sits inside the if, so the other outcome falls through to
                // case 1.
                if (!getVideoFile().exists() && !CallApplication.allowMobileNetwork) {
                    DialogUtils.showPlayHintDialog(activity);
                    JZVideoPlayer.releaseAllVideos();
                    break;
                }
                // video already downloaded or mobile playback allowed: play as on wifi
            case 1:
                playSnappedVideo(recyclerView);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with EventBus.getDefault().unregister(this) in onDestroyView, so a page whose view
        // the pager destroys and creates again registers once per view.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_sub_explore, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (BaseActivity) getActivity();
        recyclerView = view.findViewById(R.id.video_list);
        snapHelper = new PagerSnapHelper();
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        videoAdapter = new VideoPlayAdapter();
        recyclerView.setAdapter(videoAdapter);
        recyclerView.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(recyclerView);
        // The first load is started before setListeners adds the load-more listener, so that
        // listener is in place for every later batch.
        loadVideos();
        setListeners();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before onViewCreated, and then layoutManager is still null, so
        // playback waits for onResume instead.
        if (isVisibleToUser && layoutManager != null) {
            playSnappedVideo(recyclerView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If layout has not finished yet, playSnappedVideo keeps retrying every 50 ms until it
        // finds a snapped item or the fragment is no longer resumed.
        playSnappedVideo(recyclerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here also ends a pending retry chain, since isResumed is false from now on.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each loadVideos call replaces this field, so only the latest batch request is disposed.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }
}
