/*
 * Shows one category's themes in a three-column grid that loads page by page. onCreate reads the
 * category id and name from the extras that start writes, builds the grid with a load-more footer,
 * requests page 1 and then binds the listeners. Each response body is passed through CryptionJNI.a
 * and parsed by Gson into a VideoThemeBean. A non-empty page is appended to videos, an empty or
 * missing list ends paging, and a null result or an error steps page back and marks the footer
 * failed. Tapping an item opens ThemePreviewActivity with the tapped position and the whole
 * accumulated list.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.cyrilio.cryption.CryptionJNI;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.api.ThemeApi;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.bean.VideoThemeBean;
import com.cyrilio.jingcallshow.view.adapter.ThemePreviewAdapter;
import com.cyrilio.jingcallshow.view.widget.FooterLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class ThemeCategoryDetailActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ImageView backButton;
    private TextView titleView;

    private ThemePreviewAdapter adapter;
    /**
     * Grows by one page for each successful response and is only appended to here, so a grid
     * position is also an index into this list when it is handed to the preview screen.
     */
    private List<VideoDataBean> videos = new ArrayList<>();
    /**
     * Pages are numbered from 1. The load-more listener is the only place that advances this; a
     * failed page puts it back, so a retry asks for that page again.
     */
    private int page = 1;

    private Disposable disposable;
    /**
     * Stays 0 when the intent carries no id extra, because 0 is the fallback in onCreate.
     */
    private int categoryId = 0;

    /**
     * Hidden by the first non-empty page and not shown again here, so it stays visible when the
     * first page is empty or fails.
     */
    private ImageView emptyView;

    /**
     * The two extra keys must match the ones onCreate reads; if only one side changes, the screen
     * loads category 0 with a null title.
     */
    public static void start(Context context, int id, String name) {
        Intent intent = new Intent(context, ThemeCategoryDetailActivity.class);
        intent.putExtra("com.cyrilio.callshow.tag.CATEGORY_ID", id);
        intent.putExtra("com.cyrilio.callshow.tag.CATEGORY_NAME", name);
        context.startActivity(intent);
    }

    /**
     * Requests whatever page currently holds, so callers set page before calling. The network call
     * runs on the io scheduler and both callbacks run on the main thread, where the adapter and
     * views may be touched.
     */
    private void loadPage(int id) {
        disposable = ThemeApi.getInstance().getCategoryThemes(id, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        // If string(), CryptionJNI.a or Gson throws here, RxJava sends the
                        // exception to the error consumer below, which steps page back as well.
                        VideoThemeBean videoThemeBean = new Gson().fromJson(CryptionJNI.a(responseBody.string()), VideoThemeBean.class);
                        if (videoThemeBean == null) {
                            page--;
                            adapter.loadMoreFail();
                            return;
                        }
                        // An empty or missing list is taken as the last page: the footer moves to
                        // its end state and no more pages are requested.
                        if (videoThemeBean.getData() == null || videoThemeBean.getData().isEmpty()) {
                            adapter.loadMoreEnd();
                            return;
                        }
                        if (!videoThemeBean.getData().isEmpty()) {
                            emptyView.setVisibility(View.GONE);
                            adapter.loadMoreComplete();
                            videos.addAll(videoThemeBean.getData());
                            // The same list object is passed each time, so the grid shows every
                            // page so far; for example, two pages of 12 make 24 items.
                            adapter.setNewData(videos);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // The footer shows the failure; a tap on it asks for the same page again.
                        Log.e("ThemeCategoryDetailActivity", "accept: ", e);
                        page--;
                        adapter.loadMoreFail();
                    }
                });
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast holds because videos is created as an ArrayList and is never
                // reassigned.
                ThemePreviewActivity.start(ThemeCategoryDetailActivity.this, position, (ArrayList<VideoDataBean>) videos);
            }
        });

        // The RecyclerView is passed so the adapter can tell when the footer comes into view.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Trace: after page 1 this asks for 2; if 2 fails, page drops back to 1, and the
                // retry raises it to 2 again.
                page++;
                loadPage(categoryId);
            }
        }, recyclerView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_category_detail);

        String name = getIntent().getStringExtra("com.cyrilio.callshow.tag.CATEGORY_NAME");
        categoryId = getIntent().getIntExtra("com.cyrilio.callshow.tag.CATEGORY_ID", 0);

        backButton = findViewById(R.id.detail_back);
        titleView = findViewById(R.id.detail_title);
        emptyView = findViewById(R.id.empty_tag);
        titleView.setText(name);

        recyclerView = findViewById(R.id.category_theme_list);
        adapter = new ThemePreviewAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setLoadMoreView(new FooterLoadMoreView());

        // The response is delivered later through the main looper, after onCreate returns, so the
        // listeners bound next are already in place when any callback runs.
        loadPage(categoryId);

        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a response that arrives after destruction from touching the adapter or
        // emptyView.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
