/*
 * Lists themes carrying a given tag in a three-column grid, paging through results as the user
 * scrolls. start puts the keyword in the intent; onCreate reads it back, titles the screen with it
 * and requests page 1. Each response is decrypted by CryptionJNI.a, parsed by Gson into a
 * VideoThemeBean and appended to results, which the adapter then shows. The adapter's load-more
 * callback advances page and requests again, failures move page back, and a tap on any cell opens
 * ThemePreviewActivity over the whole accumulated list.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.bean.VideoThemeBean;
import com.cyrilio.jingcallshow.api.ThemeApi;
import com.cyrilio.jingcallshow.view.adapter.ThemePreviewAdapter;
import com.cyrilio.jingcallshow.view.widget.FooterLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class TagSearchResultActivity extends BaseActivity {
    private String tagContent;
    private TextView titleView;
    private ImageView backButton;
    private RecyclerView resultList;
    /**
     * Holds only the latest request; each page replaces it, and onDestroy disposes whichever is
     * current.
     */
    private Disposable requestDisposable;
    private ThemePreviewAdapter resultAdapter;
    /**
     * Grows by one page per successful response and is handed to the adapter as a whole each time.
     */
    private List<VideoDataBean> results = new ArrayList<>();
    /**
     * 1-based; incremented before each load-more request and put back when that page fails.
     */
    private int page = 1;

    public static void start(Context context, String keyword) {
        Intent starter = new Intent(context, TagSearchResultActivity.class);
        // The same key is read in onCreate; both must change together.
        starter.putExtra("com.cyrilio.callshow.tag_content", keyword);
        context.startActivity(starter);
    }

    private void loadResults(String keyword) {
        // The tag is sent with a leading @ together with the current page; decryption and parsing
        // run in the subscriber, on the main thread after observeOn.
        requestDisposable = ThemeApi.getInstance().getThemesByTag("@" + keyword, page)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        String descryptJson = CryptionJNI.a(responseBody.string());
                        Gson gson = new Gson();
                        VideoThemeBean result = gson.fromJson(descryptJson, VideoThemeBean.class);
                        // Gson returns null for an empty body, so this is treated as a failed
                        // page: page goes back by one and the footer offers a retry.
                        if (result == null) {
                            page--;
                            resultAdapter.loadMoreFail();
                        } else {
                            if (result.getData() != null && !result.getData().isEmpty()) {
                                if (!result.getData().isEmpty()) {
                                    resultAdapter.loadMoreComplete();
                                    results.addAll(result.getData());
                                }
                                resultAdapter.setNewData(results);
                            } else {
                                // An empty or missing data list marks the end, so the adapter
                                // stops asking for more; on page 1 this leaves the grid empty.
                                resultAdapter.loadMoreEnd();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The footer shows the failure; a tap on it asks for the same page again.
                        Log.e("TagSearchResultActivity", "accept: ", throwable);
                        // Example: page was raised to 3 for the request; it fails and drops back
                        // to 2, and the retry's increment asks for 3 again.
                        page--;
                        resultAdapter.loadMoreFail();
                    }
                });
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        resultAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Incremented before the request, so page always names the page being fetched.
                page++;
                loadResults(tagContent);
            }
        }, resultList);

        resultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast holds because results is created as an ArrayList and never reassigned;
                // position indexes into that same list.
                ThemePreviewActivity.start(TagSearchResultActivity.this, position, (ArrayList<VideoDataBean>) results);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_search_result);

        Intent intent = getIntent();
        tagContent = intent.getStringExtra("com.cyrilio.callshow.tag_content");
        backButton = findViewById(R.id.tag_result_back);
        titleView = findViewById(R.id.tag_result_title);
        resultList = findViewById(R.id.tag_result_list);
        resultAdapter = new ThemePreviewAdapter();
        resultAdapter.setLoadMoreView(new FooterLoadMoreView());
        resultList.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));
        resultList.setAdapter(resultAdapter);
        titleView.setText("#" + tagContent + "#");
        // The first page is requested before bindListeners sets the load-more listener.
        loadResults(tagContent);
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
    }
}
