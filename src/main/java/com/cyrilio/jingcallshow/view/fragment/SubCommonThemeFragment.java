/*
 * Shows one category of video themes in a three-column grid, loading them page by page from
 * ThemeApi as the user scrolls. The layout type argument picks the category. loadThemes fetches
 * the current page off the main thread, passes the body through CryptionJNI.a, parses it on the
 * main thread and appends it to videoList. videoList backs the adapter and is handed to the
 * preview activity on tap. The load-more listener raises page before each request, and the failure
 * handlers lower it again.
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.cyrilio.cryption.CryptionJNI;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.api.ThemeApi;
import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.bean.VideoThemeBean;
import com.cyrilio.jingcallshow.view.activity.ThemePreviewActivity;
import com.cyrilio.jingcallshow.view.adapter.ThemePreviewAdapter;
import com.cyrilio.jingcallshow.view.widget.FooterLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class SubCommonThemeFragment extends Fragment {
    private RecyclerView recyclerView;
    private ThemePreviewAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * 0 asks for the hot list and 1 for the latest; any other value loads nothing.
     */
    private int layoutType = 0;
    /**
     * Accumulates every page received; it is an ArrayList, so the cast in the item click holds.
     */
    private List<VideoDataBean> videoList = new ArrayList<>();
    /**
     * 1-based number of the page being requested.
     */
    private int page = 1;
    /**
     * Holds only the most recent request, which onDestroy disposes.
     */
    private Disposable disposable;

    /**
     * Stores the layout type in the arguments, which onCreateView reads back.
     */
    public static SubCommonThemeFragment newInstance(int layoutType) {
        Bundle args = new Bundle();
        args.putInt("com.cyrilio.callshow.layout_type", layoutType);
        SubCommonThemeFragment fragment = new SubCommonThemeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadThemes(int type) {
        String typeString = "";
        switch (type) {
            case 0:
                typeString = "hot";
                break;
            case 1:
                typeString = "latest";
                break;
            default:
                break;
        }
        // An unknown type leaves typeString empty and sends no request, so this call leaves the
        // footer untouched.
        if (!TextUtils.isEmpty(typeString)) {
            disposable = ThemeApi.getInstance().getThemes(typeString, page)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResponseBody>() {
                        @Override
                        public void accept(ResponseBody responseBody) throws Exception {
                            Gson gson = new Gson();
                            String jsonData = responseBody.string();
                            // The body goes through CryptionJNI.a before Gson parses it as a
                            // VideoThemeBean.
                            jsonData = CryptionJNI.a(jsonData);
                            VideoThemeBean videoBean = gson.fromJson(jsonData, VideoThemeBean.class);
                            // A null result marks the footer as failed and steps the page back,
                            // so a tap on the footer asks for it again. Empty or missing data
                            // marks the end, so no further pages are requested.
                            if (videoBean == null) {
                                page--;
                                adapter.loadMoreFail();
                            } else {
                                if (videoBean.getData() == null || videoBean.getData().isEmpty()) {
                                    adapter.loadMoreEnd();
                                } else {
                                    if (!videoBean.getData().isEmpty()) {
                                        adapter.loadMoreComplete();
                                        videoList.addAll(videoBean.getData());
                                        // The whole accumulated list is set again, so earlier
                                        // pages stay in the grid.
                                        adapter.setNewData(videoList);
                                    }
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // As with a null result: the failed page is asked again from the
                            // footer.
                            Log.e("SubCommonThemeFragment", "accept: ", throwable);
                            page--;
                            adapter.loadMoreFail();
                        }
                    });
        }
    }


    private void initListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
                // The tapped position indexes videoList, since the adapter shows that same list.
                ThemePreviewActivity.start(getActivity(), pos, (ArrayList<VideoDataBean>) videoList);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            public void onLoadMoreRequested() {
                // page is raised before the request and lowered again by either failure path. From
                // page 1, a scroll to the end asks for page 2; if that fails, page returns to 1,
                // so the footer retry asks for page 2 again.
                page++;
                loadThemes(layoutType);
            }
        }, recyclerView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Without arguments, layoutType keeps 0, the hot list.
            layoutType = getArguments().getInt("com.cyrilio.callshow.layout_type");
        }
        return inflater.inflate(R.layout.fragment_sub_common_theme, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending request so its callbacks do not touch the adapter after destruction.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.theme_grid_rv);
        adapter = new ThemePreviewAdapter();
        // The grid has 3 columns, vertical, and is not reversed.
        layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setLoadMoreView(new FooterLoadMoreView());
        // The adapter must exist before loadThemes because its callbacks use it; the listeners are
        // attached right after the first request starts.
        loadThemes(layoutType);
        initListeners();
    }
}
