/*
 * Searches themes by keyword and lists the results in a paged three-column grid. onCreate takes
 * the keyword from the extra that start writes, puts it in the search bar and requests page 1. The
 * IME search action starts a fresh search with the typed text: it resets page, the list and the
 * placeholder and disposes the earlier request. Responses are passed through CryptionJNI.a and
 * parsed by Gson. A non-empty page is appended to videos, an empty one ends paging, and a null
 * result or an error steps page back. Load-more reads the keyword field, so later pages belong to
 * the latest submitted search.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cyrilio.jingcallshow.util.KeyboardUtil;
import com.cyrilio.jingcallshow.view.adapter.ThemePreviewAdapter;
import com.cyrilio.jingcallshow.view.widget.FooterLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class ThemeSearchResultActivity extends BaseActivity {

    private ImageView backButton;
    private ImageView clearButton;
    private RecyclerView resultList;
    private EditText searchBar;

    /**
     * Cleared by a new search but never reassigned, so the ArrayList cast in the item click holds,
     * and positions index into it.
     */
    private List<VideoDataBean> videos = new ArrayList<>();
    private ThemePreviewAdapter adapter;
    private Disposable disposable;
    /**
     * Raised only by the load-more listener, reset to 1 by a new search, and stepped back on a
     * failed page so that a retry asks for it again.
     */
    private int page = 1;
    /**
     * Holds the last submitted text. Editing the box without submitting does not change which
     * search later pages continue.
     */
    private String keyword = "";

    /**
     * Hidden by the first non-empty page of a search and shown again when a new search starts.
     */
    private ImageView emptyView;

    public static void start(Context context, String content) {
        Intent intent = new Intent(context, ThemeSearchResultActivity.class);
        intent.putExtra("com.cyrilio.callshow.search_content", content);
        context.startActivity(intent);
    }

    /**
     * Requests the current value of page, so callers set page first. Callers pass the keyword
     * field.
     */
    private void search(String keyword) {
        disposable = ThemeApi.getInstance().searchThemes(keyword, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        // An exception thrown by string(), CryptionJNI.a or Gson is routed by
                        // RxJava to the error consumer, which steps page back.
                        VideoThemeBean videoThemeBean = new Gson().fromJson(CryptionJNI.a(responseBody.string()), VideoThemeBean.class);
                        if (videoThemeBean == null) {
                            page--;
                            adapter.loadMoreFail();
                            return;
                        }
                        // An empty or missing list ends paging. A search with no hits at all
                        // leaves the placeholder visible, because only a non-empty page hides it.
                        if (videoThemeBean.getData() == null || videoThemeBean.getData().isEmpty()) {
                            adapter.loadMoreEnd();
                            return;
                        }
                        if (!videoThemeBean.getData().isEmpty()) {
                            emptyView.setVisibility(View.GONE);
                            adapter.loadMoreComplete();
                            videos.addAll(videoThemeBean.getData());
                            // The same list object is passed each time, so the grid holds every
                            // page of the current search.
                            adapter.setNewData(videos);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // The footer shows the failure; a tap on it asks for the same page again.
                        Log.e("ThemeSearchResult", "accept: ", e);
                        page--;
                        adapter.loadMoreFail();
                    }
                });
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

        // 清除搜索框
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empties the box: the results and keyword stay until a new search is
                // submitted.
                searchBar.setText("");
            }
        });

        // 搜索
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the editor's own handling of them still
                // applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = v.getText().toString();
                    // Empty input shows a toast and keeps the current results and keyword.
                    if (TextUtils.isEmpty(text)) {
                        Toast.makeText(ThemeSearchResultActivity.this, "请输入内容再搜索", Toast.LENGTH_SHORT).show();
                    } else {
                        keyword = text;
                        // 新的搜索从第一页开始
                        page = 1;
                        videos.clear();
                        // Passing the cleared list empties the grid at once, before the new
                        // results arrive.
                        adapter.setNewData(videos);
                        // The placeholder shows again until this search brings a non-empty page.
                        emptyView.setVisibility(View.VISIBLE);
                        // A request of the earlier search still in flight must not add to this one.
                        if (disposable != null) {
                            disposable.dispose();
                        }
                        search(keyword);
                        // 隐藏键盘
                        KeyboardUtil.hideKeyboard(ThemeSearchResultActivity.this, v);
                    }
                    // The search action is consumed in both branches, including empty input.
                    return true;
                }
                return false;
            }
        });

        // 视频主题预览
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ThemePreviewActivity.start(ThemeSearchResultActivity.this, position, (ArrayList<VideoDataBean>) videos);
            }
        });

        // 加载更多视频
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Trace: after page 2 of a search this asks for 3; a failure drops page back to 2,
                // and the retry raises it to 3 again.
                page++;
                search(keyword);
            }
        }, resultList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_search_result);

        keyword = getIntent().getStringExtra("com.cyrilio.callshow.search_content");

        adapter = new ThemePreviewAdapter();
        backButton = findViewById(R.id.search_back);
        clearButton = findViewById(R.id.clean_search);
        emptyView = findViewById(R.id.empty);
        searchBar = findViewById(R.id.search_bar);
        resultList = findViewById(R.id.theme_result);
        resultList.setAdapter(adapter);
        resultList.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        adapter.setLoadMoreView(new FooterLoadMoreView());

        searchBar.setText(keyword);

        // The response comes through the main looper after onCreate returns, so the listeners
        // bound next are in place first.
        search(keyword);

        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a late response from touching the adapter or emptyView after
        // destruction.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
