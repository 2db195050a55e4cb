/*
 * Shows one sub-category's themes in a paged three-column grid, with no empty-state placeholder.
 * onCreate reads the id and title from the extras that start writes, builds the grid with a
 * load-more footer, requests page 1 and binds the listeners. Each response body is passed through
 * CryptionJNI.a and parsed by Gson. A non-empty page is appended to videos, an empty or missing
 * list ends paging, and a null result or an error steps page back and marks the footer failed.
 * Tapping an item opens ThemePreviewActivity with the accumulated list, and onDestroy disposes the
 * request held in disposable.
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

public class ThemeSubCategoryResultActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private RecyclerView themeList;

    private ThemePreviewAdapter adapter;
    private Disposable disposable;
    /**
     * Only appended to and never reassigned, so the ArrayList cast in the item click holds, and
     * grid positions index into it.
     */
    private List<VideoDataBean> videos = new ArrayList<>();
    /**
     * Raised only by the load-more listener and stepped back on a failed page, so a retry asks for
     * the same page.
     */
    private int page = 1;
    /**
     * Stays 0 when the intent carries no id extra.
     */
    private int categoryId = 0;

    /**
     * These extra keys differ from the category detail screen's and must match the ones read in
     * onCreate.
     */
    public static void start(Context context, int id, String title) {
        Intent intent = new Intent(context, ThemeSubCategoryResultActivity.class);
        intent.putExtra("com.cyrilio.callshow.category_id", id);
        intent.putExtra("com.cyrilio.callshow.category_title", title);
        context.startActivity(intent);
    }

    // 获取当前分类的视频
    private void loadPage(int id) {
        // Requests whatever page currently holds. Callbacks arrive on the main thread, where the
        // adapter may be touched.
        disposable = ThemeApi.getInstance().getSubCategoryThemes(id, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        // An exception thrown by string(), CryptionJNI.a or Gson goes through
                        // RxJava to the error consumer, which steps page back.
                        VideoThemeBean videoThemeBean = new Gson().fromJson(CryptionJNI.a(responseBody.string()), VideoThemeBean.class);
                        if (videoThemeBean == null) {
                            page--;
                            adapter.loadMoreFail();
                            return;
                        }
                        // An empty or missing list is treated as the last page, and the footer
                        // moves to its end state.
                        if (videoThemeBean.getData() == null || videoThemeBean.getData().isEmpty()) {
                            adapter.loadMoreEnd();
                            return;
                        }
                        if (!videoThemeBean.getData().isEmpty()) {
                            adapter.loadMoreComplete();
                            videos.addAll(videoThemeBean.getData());
                            // The same list object is passed every time, so the grid shows all
                            // pages received so far.
                            adapter.setNewData(videos);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // The footer shows the failure; a tap on it asks for the same page again.
                        Log.e("ThemeSubCategoryResult", "accept: ", e);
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

        // 视频主题预览
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped position indexes into videos, the list that is handed to the preview
                // screen.
                ThemePreviewActivity.start(ThemeSubCategoryResultActivity.this, position, (ArrayList<VideoDataBean>) videos);
            }
        });

        // 加载更多视频
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Trace: after page 1 this asks for 2; if 2 fails, page returns to 1, and the
                // retry raises it to 2 again.
                page++;
                loadPage(categoryId);
            }
        }, themeList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_sub_category_result);

        categoryId = getIntent().getIntExtra("com.cyrilio.callshow.category_id", 0);
        String title = getIntent().getStringExtra("com.cyrilio.callshow.category_title");

        backButton = findViewById(R.id.sub_category_back);
        titleView = findViewById(R.id.sub_category_title);
        themeList = findViewById(R.id.sub_category_theme_list);
        adapter = new ThemePreviewAdapter();
        themeList.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        themeList.setAdapter(adapter);
        titleView.setText(title);
        adapter.setLoadMoreView(new FooterLoadMoreView());

        // The response is delivered after onCreate returns, so the listeners bound next are in
        // place before any callback runs.
        loadPage(categoryId);

        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing keeps a late response from touching the adapter after destruction.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
