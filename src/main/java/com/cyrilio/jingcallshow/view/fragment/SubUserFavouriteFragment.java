/*
 * Shows the user's favourite videos in a three-column grid. With a non-empty access token it first
 * uploads the local favourites once, then pages through the server's list with load-more. Each
 * page is saved into the local store via CollectionUtils and followed by a ThemeLikeEvent, whose
 * handler rebuilds the grid from that store. Without a token it shows only the local store, plus a
 * blank footer. LoginStateEvent switches between the two modes, and page and favouriteVideos are
 * shared state between the handlers and the request callbacks.
 */
package com.cyrilio.jingcallshow.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.cyrilio.cryption.CryptionJNI;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.event.LoginStateEvent;
import com.cyrilio.jingcallshow.event.ThemeLikeEvent;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.bean.VideoThemeBean;
import com.cyrilio.jingcallshow.api.ThemeApi;
import com.cyrilio.jingcallshow.dao.CallShowPrefs;
import com.cyrilio.jingcallshow.entity.CollectedEntity;
import com.cyrilio.jingcallshow.util.CollectionUtils;
import com.cyrilio.jingcallshow.view.activity.ThemePreviewActivity;
import com.cyrilio.jingcallshow.view.adapter.ThemePreviewAdapter;
import com.cyrilio.jingcallshow.view.widget.FooterLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SubUserFavouriteFragment extends Fragment {

    private BaseActivity activity;
    private RecyclerView recyclerView;
    private ThemePreviewAdapter adapter;
    private TextView emptyHint;
    private List<VideoDataBean> favouriteVideos = new ArrayList<>();
    /**
     * Pages start at 1. Login and a new view reset this, and each load-more increments it before
     * the request.
     */
    private int page = 1;
    /**
     * Each field holds the latest request of its kind and is replaced when another starts;
     * onDestroyView disposes all three.
     */
    private io.reactivex.disposables.Disposable localLoadDisposable, pageDisposable, syncDisposable;
    /**
     * hasUserId is true when the stored access token is non-empty. synced mirrors the
     * local-to-server sync flag in CallShowPrefs as it was read in onViewCreated.
     */
    private boolean hasUserId, synced;
    /**
     * A blank footer that is added only in the signed-out mode.
     */
    private View footerView;

    /**
     * Appends the page to favouriteVideos, saves it locally and posts ThemeLikeEvent. The grid is
     * refreshed through that event: reloadFavourite rebuilds favouriteVideos from the local store;
     * an empty first page rebuilds it from there too, as the store may hold favourites the server
     * has not sent (yet). A null result or a request error steps the page back and marks load-more
     * failed, so a tap on the footer asks for that page again.
     */
    private void loadFavouritePage() {
        pageDisposable = ThemeApi.getInstance().getCollectedThemes(activity, page)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody response) throws Exception {
                        // The body is read once with string() and passed through CryptionJNI.a
                        // before Gson parses it as a VideoThemeBean.
                        VideoThemeBean videoThemeBean = new Gson().fromJson(CryptionJNI.a(response.string()), VideoThemeBean.class);
                        if (videoThemeBean == null) {
                            // Stepping back keeps the failed page asked for again. For example, a
                            // failure on page 3 leaves page at 2, and the next load-more raises it
                            // to 3 again.
                            page--;
                            adapter.loadMoreFail();
                        } else {
                            if (videoThemeBean.getData() == null || videoThemeBean.getData().isEmpty()) {
                                adapter.loadMoreEnd();
                                // Only an empty first page falls back to the local store; an empty
                                // later page only ends load-more.
                                if (page == 1) {
                                    loadLocalFavourites();
                                }
                            } else if (!videoThemeBean.getData().isEmpty()) {
                                adapter.loadMoreComplete();
                                // The append is short-lived: the ThemeLikeEvent posted next
                                // reaches reloadFavourite, whose loadLocalFavourites clears
                                // favouriteVideos and refills it from the store, which this page
                                // was just saved into.
                                favouriteVideos.addAll(videoThemeBean.getData());
                                CollectionUtils.saveCollectedList(activity, videoThemeBean.getData());
                                EventBus.getDefault().post(new ThemeLikeEvent());
                            }
                        }
                        // This reflects favouriteVideos at this moment, before any local reload
                        // started above replaces it and sets the hint again.
                        emptyHint.setVisibility(favouriteVideos.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("SubUserFavourite", "accept: ", throwable);
                        page--;
                        adapter.loadMoreFail();
                    }
                });
    }

    private void loadLocalFavourites() {
        // getAllCollected and the conversion both run here on the calling thread; the finished
        // list is emitted as one item and handled on the main thread.
        localLoadDisposable = Observable.fromArray(toVideoBeans(CollectionUtils.getAllCollected()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<VideoDataBean>>() {
                    @Override
                    public void accept(List<VideoDataBean> entities) throws Exception {
                        // Replaces whatever server pages were appended. The grid shows the local
                        // store's content, passed in this same list object.
                        favouriteVideos.clear();
                        favouriteVideos.addAll(entities);
                        adapter.setNewData(favouriteVideos);
                        emptyHint.setVisibility(favouriteVideos.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("SubUserFavourite", "accept: ", throwable);
                    }
                });
    }

    /**
     * Copies counts, URLs, theme id and title across and builds a PublisherBean from the stored
     * author name and id.
     */
    private List<VideoDataBean> toVideoBeans(List<CollectedEntity> collectedEntities) {
        List<VideoDataBean> dataBeans = new ArrayList<>();
        for (CollectedEntity collectedEntity : collectedEntities) {
            VideoDataBean videoDataBean = new VideoDataBean();
            videoDataBean.setDownload_count(collectedEntity.getDownloadCount());
            videoDataBean.setGif(collectedEntity.getGifUrl());
            videoDataBean.setJpeg(collectedEntity.getJpegUrl());
            videoDataBean.setLike_count(collectedEntity.getLikeCount());
            videoDataBean.setTheme_id(collectedEntity.getThemeId());
            videoDataBean.setTitle(collectedEntity.getThemeTitle());
            videoDataBean.setTransmit_count(collectedEntity.getTransmitCount());
            videoDataBean.setVideo(collectedEntity.getVideoUrl());
            VideoDataBean.PublisherBean publisherBean = new VideoDataBean.PublisherBean();
            publisherBean.setName(collectedEntity.getAuthorName());
            publisherBean.setId(collectedEntity.getAuthorId());
            videoDataBean.setPublisher(publisherBean);
            dataBeans.add(videoDataBean);
        }
        return dataBeans;
    }

    private void setItemClickListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast holds because favouriteVideos is created as an ArrayList and is only
                // cleared and refilled, never reassigned.
                ThemePreviewActivity.start(activity, position, (ArrayList<VideoDataBean>) favouriteVideos);
            }
        });
    }

    /**
     * Runs only when the local store has favourites, and sends their ids joined by
     * CollectionUtils.joinIds. Only success writes the sync flag. A failure is just logged, so the
     * next onViewCreated reads the flag as unsynced and tries again.
     */
    private void syncFavourites() {
        List<CollectedEntity> collectedEntities = CollectionUtils.getAllCollected();
        if (!collectedEntities.isEmpty()) {
            syncDisposable = ThemeApi.getInstance().uploadCollected(activity, CollectionUtils.joinIds(collectedEntities))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResponseBody>() {
                        @Override
                        public void accept(ResponseBody response) throws Exception {
                            Log.e("SubUserFavourite", "accept: " + response.string());
                            CallShowPrefs.setHasSyncLocal2Net(activity, true);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.e("SubUserFavourite", "accept: ", throwable);
                        }
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginAction(LoginStateEvent event) {
        // Sign-in resets to page 1 and starts the same server mode as onViewCreated does with a
        // token, including a load-more listener that raises page before each request.
        if (event.isLogin()) {
            page = 1;
            if (!synced) {
                syncFavourites();
            }
            favouriteVideos.clear();
            // The grid may be showing this same list, so it is told of the change.
            adapter.notifyDataSetChanged();
            loadFavouritePage();
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    page++;
                    loadFavouritePage();
                }
            }, recyclerView);
            adapter.setLoadMoreView(new FooterLoadMoreView());
        } else {
            // Signed out: no more server pages.
            adapter.setOnLoadMoreListener(null, recyclerView);
            loadLocalFavourites();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reloadFavourite(ThemeLikeEvent event) {
        // Runs for any ThemeLikeEvent, including the one loadFavouritePage posts after saving a
        // page.
        loadLocalFavourites();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sub_user_favourite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        activity = (BaseActivity) getActivity();
        recyclerView = view.findViewById(R.id.favourite_list);
        emptyHint = view.findViewById(R.id.no_favourite_hint);
        adapter = new ThemePreviewAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        hasUserId = !TextUtils.isEmpty(CallShowPrefs.getAccessToken(activity));
        synced = CallShowPrefs.isHasSyncLocal2Net(activity);
        // Inflated against the list for its layout params but not attached; addFooterView attaches
        // it in the signed-out branch below.
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_blank_item, recyclerView, false);
        // Both branches match loginAction: the server mode with paging, or the local store alone.
        if (hasUserId) {
            if (!synced) {
                syncFavourites();
            }
            favouriteVideos.clear();
            page = 1;
            loadFavouritePage();
            // Example: after page 1 loads and the user reaches the end, page becomes 2 before the
            // request, and a failure steps it back to 1.
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                          @Override
                          public void onLoadMoreRequested() {
                              page++;
                              loadFavouritePage();
                          }
                      }, recyclerView);
            adapter.setLoadMoreView(new FooterLoadMoreView());
        } else {
            loadLocalFavourites();
            adapter.addFooterView(footerView);
        }
        setItemClickListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so a view created again registers once.
        EventBus.getDefault().unregister(this);
        // All three requests are stopped so no callback touches the destroyed views.
        if (localLoadDisposable != null) {
            localLoadDisposable.dispose();
            localLoadDisposable = null;
        }
        if (pageDisposable != null) {
            pageDisposable.dispose();
            pageDisposable = null;
        }
        if (syncDisposable != null) {
            syncDisposable.dispose();
            syncDisposable = null;
        }
    }
}
