/*
 * Lists the user's locally stored videos from AnalysisStore in a three-column grid of cover and
 * title. A tap opens ThemePreviewActivity on the whole list, converted to VideoDataBean, at the
 * tapped position. loadLocalVideos runs once in onViewCreated and again on every RefreshEvent, and
 * it replaces localVideos, which the adapter also holds. A hint is shown when the store has no
 * videos.
 */
package com.cyrilio.jingcallshow.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.event.RefreshEvent;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.dao.LocalVideoEntity;
import com.cyrilio.jingcallshow.util.AnalysisStore;
import com.cyrilio.jingcallshow.view.activity.ThemePreviewActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SubUserAnalysisVideosFragment extends Fragment {

    private RecyclerView recyclerView;
    private BaseActivity activity;
    private BaseQuickAdapter<LocalVideoEntity, BaseViewHolder> adapter;
    private List<LocalVideoEntity> localVideos = new ArrayList<>();
    private TextView noUploadHint;

    private void setItemClickListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The converted list keeps the order of localVideos, which is also the adapter's
                // data, so the tapped position points at the same video.
                ThemePreviewActivity.start(activity, position, toVideoBeans(localVideos));
            }
        });
    }

    /**
     * Only the network URL, title and cover come from the entity; counts are zeroed and the other
     * fields are set to null or empty. theme_id is written twice and ends as 0.
     */
    private ArrayList<VideoDataBean> toVideoBeans(List<LocalVideoEntity> localVideoEntities) {
        ArrayList<VideoDataBean> videoBeans = new ArrayList<>();
        for (LocalVideoEntity entity : localVideoEntities) {
            VideoDataBean videoDataBean = new VideoDataBean();
            videoDataBean.setTheme_id(-1);
            videoDataBean.setPublisher(null);
            videoDataBean.setVideo(entity.getNetUrl());
            videoDataBean.setTitle(entity.getTitle());
            videoDataBean.setJpeg(entity.getCover());
            videoDataBean.setGif("");
            videoDataBean.setTheme_id(0);
            videoDataBean.setShare_id("");
            videoDataBean.setTags(null);
            videoDataBean.setTransmit_count(0);
            videoDataBean.setLike_count(0);
            videoDataBean.setDownload_count(0);
            videoBeans.add(videoDataBean);
        }
        return videoBeans;
    }

    private io.reactivex.disposables.Disposable loadDisposable;

    private void loadLocalVideos() {
        // AnalysisStore.getLocalVideos runs right here on the calling thread, while the stream is
        // built. fromArray with that one list emits it as a single item, which the main thread
        // receives.
        loadDisposable = Observable.fromArray(AnalysisStore.getLocalVideos())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<LocalVideoEntity>>() {
                    @Override
                    public void accept(List<LocalVideoEntity> entities) throws Exception {
                        // The list is refilled in place and given to setNewData again, so the
                        // adapter and the click handler both work on this same object.
                        localVideos.clear();
                        localVideos.addAll(entities);
                        adapter.setNewData(localVideos);
                        // INVISIBLE rather than GONE keeps the hint's layout space when there are
                        // videos.
                        noUploadHint.setVisibility(localVideos.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("SubUserAnalysisVideos", "accept: ", throwable);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLocalVideos(RefreshEvent event) {
        loadLocalVideos();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sub_user_analysis_videos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with EventBus.getDefault().unregister(this) in onDestroyView, so a view created
        // again registers once.
        EventBus.getDefault().register(this);
        activity = (BaseActivity) getActivity();
        recyclerView = view.findViewById(R.id.upload_list);
        noUploadHint = view.findViewById(R.id.no_upload_hint);
        // Glide loads each cover with the activity as its context, and the title is set from the
        // entity as is.
        adapter = new BaseQuickAdapter<LocalVideoEntity, BaseViewHolder>(R.layout.recycler_analysis_video_item) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, LocalVideoEntity item) {
                com.bumptech.glide.Glide.with(activity).load(item.getCover()).into((ImageView) baseViewHolder.getView(R.id.video_cover));
                baseViewHolder.setText(R.id.video_analysis_title, item.getTitle());
            }
        };
        // Three columns, scrolling vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        loadLocalVideos();
        setItemClickListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Stops a pending load so its callback does not touch the destroyed views.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }
}
