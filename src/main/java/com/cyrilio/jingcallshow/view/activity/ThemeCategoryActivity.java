/*
 * Shows theme categories and hot category themes together in a four-column grid. loadCategories
 * chains two requests. Inside flatMap, the categories response is decrypted, parsed and appended
 * to categories, and flatMap then returns the hot category themes request. That second response is
 * parsed on the main thread, appended after the categories and handed to the adapter. A tap
 * dispatches on the item's type to open either the category detail screen or the sub-category
 * result screen.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableSource;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.cyrilio.cryption.CryptionJNI;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.bean.HotCategoryThemeBean;
import com.cyrilio.jingcallshow.bean.HotCategoryThemeBean.HotCategoryThemeInfo;
import com.cyrilio.jingcallshow.bean.VideoCategoryBean;
import com.cyrilio.jingcallshow.bean.VideoCategoryBean.CategoryBean;
import com.cyrilio.jingcallshow.api.ThemeApi;
import com.cyrilio.jingcallshow.view.adapter.CategoryAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class ThemeCategoryActivity extends BaseActivity {
    private ImageView backButton;
    private RecyclerView categoryList;
    /**
     * Holds the chained request; disposing it in onDestroy stops whichever of the two calls is
     * still running.
     */
    private Disposable requestDisposable;
    private CategoryAdapter categoryAdapter;
    /**
     * Both responses are appended to it, the first on a worker thread, so the adapter gets it only
     * once both are in.
     */
    private List<MultiItemEntity> categories = new ArrayList<>();

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        categoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getData holds the merged list once loaded; before that the adapter is empty, so
                // no click can arrive.
                MultiItemEntity data = categoryAdapter.getData().get(position);

                // Categories go to ThemeCategoryDetailActivity with id and name, hot themes to
                // ThemeSubCategoryResultActivity with their tag id and name; any other item type
                // is ignored.
                if (data instanceof CategoryBean) {
                    CategoryBean category = (CategoryBean) data;
                    ThemeCategoryDetailActivity.start(ThemeCategoryActivity.this, category.getId(), category.getName());
                } else if (data instanceof HotCategoryThemeInfo) {
                    HotCategoryThemeInfo hotTheme = (HotCategoryThemeInfo) data;
                    ThemeSubCategoryResultActivity.start(ThemeCategoryActivity.this, hotTheme.getTag_id(), hotTheme.getName());
                }
            }
        });
    }

    // Loads the categories first, then the hot category themes, and shows both in one list.
    private void loadCategories() {
        requestDisposable = ThemeApi.getInstance().getCategories()
                .flatMap(new Function<ResponseBody, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(ResponseBody responseBody) throws Exception {
                        // This runs on the io scheduler from subscribeOn, so decryption and
                        // parsing of the first response stay off the main thread.
                        String descryptJson = CryptionJNI.a(responseBody.string());
                        Gson gson = new Gson();
                        VideoCategoryBean categoryResult = gson.fromJson(descryptJson, VideoCategoryBean.class);
                        // A null parse result throws here; RxJava routes that to the error
                        // consumer and the second request is never made.
                        categories.addAll(categoryResult.getData());
                        // The hot themes request is issued only after the categories have been
                        // added, which puts the categories first in the grid.
                        return ThemeApi.getInstance().getHotCategoryThemes();
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        String descryptJson = CryptionJNI.a(responseBody.string());
                        Gson gson = new Gson();
                        HotCategoryThemeBean hotCategoryTheme = gson.fromJson(descryptJson, HotCategoryThemeBean.class);
                        categories.addAll(hotCategoryTheme.getData());
                        // The adapter gets the list only here; if this step fails after the first
                        // one succeeded, categories already holds the first batch but nothing is
                        // shown.
                        categoryAdapter.setNewData(categories);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged; the grid stays empty and there is no retry.
                        Log.e("ThemeCategoryActivity", "accept: ", throwable);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_category);

        backButton = findViewById(R.id.category_back);
        categoryList = findViewById(R.id.category_list);
        categoryList.setLayoutManager(new GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false));
        // Starts with an empty list, so the grid is blank until both responses are in.
        categoryAdapter = new CategoryAdapter(new ArrayList<MultiItemEntity>());
        categoryList.setAdapter(categoryAdapter);
        loadCategories();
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
