/*
 * Shows a hot-theme search screen: a search bar, a list header of hot tag chips, and a paged list
 * of hot categories with up to three preview thumbnails each. onCreate builds the adapter, adds
 * the header and load-more footer, starts the tag request and the first category request, and then
 * binds listeners. Category pages come from getHotCategoryThemes(page) and are appended to
 * themeInfos, which the adapter displays. The page counter rises on each load-more and drops back
 * when a page fails. Search text, tag chips, rows and thumbnails each open another activity.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.android.flexbox.FlexboxLayout;
import com.cyrilio.cryption.CryptionJNI;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.api.ThemeApi;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.bean.HotCategoryThemeBean;
import com.cyrilio.jingcallshow.bean.HotTagBean;
import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.util.DensityUtil;
import com.cyrilio.jingcallshow.util.KeyboardUtil;
import com.cyrilio.jingcallshow.view.widget.FooterLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class HotThemeSearchActivity extends BaseActivity {

    private EditText searchBar;
    private ImageView backButton;

    private RecyclerView resultList;
    /**
     * Every loaded page is appended here, and the whole list is handed to the adapter again. After
     * pages 1 and 2 of ten rows each, it holds 20 rows in load order.
     */
    private List<HotCategoryThemeBean.HotCategoryThemeInfo> themeInfos = new ArrayList<>();
    private BaseQuickAdapter<HotCategoryThemeBean.HotCategoryThemeInfo, BaseViewHolder> adapter;

    private FlexboxLayout tagLayout;
    private TextView changeTagsView;

    /**
     * 1-based page number for getHotCategoryThemes. It goes up by one before each load-more
     * request, so the first load-more asks for page 2, and goes back down when that page fails.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_theme_search);

        backButton = findViewById(R.id.pre_search_back);
        searchBar = findViewById(R.id.pre_search_bar);
        resultList = findViewById(R.id.search_layout_list);

        adapter = new BaseQuickAdapter<HotCategoryThemeBean.HotCategoryThemeInfo, BaseViewHolder>(R.layout.recycler_search_page_item) {

            // Fills three fixed preview slots from the first three themes of the row. Slot i gets
            // a picture and a tap handler only when the list has more than i entries; otherwise
            // the slot is cleared. With two themes, image_01 and image_02 show themes 0 and 1, and
            // image_03 is emptied. A tapped thumbnail opens HotSummaryPreviewActivity with its
            // slot index and the row's tag id.
            protected void bindItem(BaseViewHolder holder, HotCategoryThemeBean.HotCategoryThemeInfo info) {
                // The category name is wrapped in # marks, so "cats" is shown as "#cats#".
                holder.setText(R.id.category_name, "#" + info.getName() + "#");

                List<VideoDataBean> themes = info.getThemes();

                if (!themes.isEmpty()) {
                    ImageView image1 = holder.getView(R.id.image_01);
                    Glide
                            .with(HotThemeSearchActivity.this)
                            .load(themes.get(0).getJpeg())
                            .into(image1);
                    image1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HotSummaryPreviewActivity.start(HotThemeSearchActivity.this, 0, info.getTag_id());
                        }
                    });
                } else {
                    // A recycled row would still show another row's thumbnail and open its themes.
                    clearSlot(holder.<ImageView>getView(R.id.image_01));
                }

                if (themes.size() > 1) {
                    ImageView image2 = holder.getView(R.id.image_02);
                    Glide
                            .with(HotThemeSearchActivity.this)
                            .load(themes.get(1).getJpeg())
                            .into(image2);
                    image2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HotSummaryPreviewActivity.start(HotThemeSearchActivity.this, 1, info.getTag_id());
                        }
                    });
                } else {
                    clearSlot(holder.<ImageView>getView(R.id.image_02));
                }

                if (themes.size() > 2) {
                    ImageView image3 = holder.getView(R.id.image_03);
                    Glide
                            .with(HotThemeSearchActivity.this)
                            .load(themes.get(2).getJpeg())
                            .into(image3);
                    image3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HotSummaryPreviewActivity.start(HotThemeSearchActivity.this, 2, info.getTag_id());
                        }
                    });
                } else {
                    clearSlot(holder.<ImageView>getView(R.id.image_03));
                }
            }

            @Override
            protected void convert(BaseViewHolder helper, HotCategoryThemeBean.HotCategoryThemeInfo item) {
                bindItem(helper, item);
            }
        };

        resultList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        resultList.setAdapter(adapter);

        // Inflated against resultList so it gets the list's layout params, but not attached;
        // addHeaderView places it above the category rows.
        View header = LayoutInflater.from(this).inflate(R.layout.recycler_header_theme_search, resultList, false);

        // These header views must exist before loading starts, because loadHotTags fills tagLayout
        // and bindListeners wires changeTagsView.
        tagLayout = header.findViewById(R.id.header_tag_layout);
        changeTagsView = header.findViewById(R.id.change_new_tags);

        adapter.addHeaderView(header);
        // The footer reflects the states that loadThemes reports through loadMoreComplete,
        // loadMoreFail and loadMoreEnd.
        adapter.setLoadMoreView(new FooterLoadMoreView());

        // Both requests start with page still at 1. bindListeners runs last because it registers
        // handlers on the adapter and on the header's views.
        loadHotTags();
        loadThemes();
        bindListeners();
    }

    /**
     * Empties a preview slot of a hot category row: its pending load and picture go, and taps on
     * it reach the row again.
     */
    private void clearSlot(ImageView imageView) {
        Glide.with(this).clear(imageView);
        imageView.setOnClickListener(null);
        imageView.setClickable(false);
    }

    /**
     * Builds one tag chip for a FlexboxLayout. Text longer than `length` characters is cut to
     * `length` and gets "…" appended. With length 5, "abcdefg" becomes "abcde…", and "abcde" stays
     * as it is. The margin, in dp, goes only on the right and bottom, so chips keep a gap
     * between them in both directions.
     */
    public static TextView createTagView(
            final Context context,
            String text,
            View.OnClickListener listener,
            boolean isPre,
            final int length,
            int margin) {

        TextView textView = new TextView(context);

        if (text.length() > length) {
            text = text.substring(0, length) + "…";
        }

        textView.setText(text);

        if (isPre) {
            textView.setBackgroundResource(R.drawable.search_tag_bg);
        }

        textView.setTextSize(14);
        textView.setPadding(DensityUtil.dpToPx(context, 4), DensityUtil.dpToPx(context, 4), DensityUtil.dpToPx(context, 4), DensityUtil.dpToPx(context, 4));
        textView.setTextColor(context.getResources().getColor(R.color.colorWhite));

        textView.setOnClickListener(listener);

        FlexboxLayout.LayoutParams flp = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        flp.setMargins(0, 0, DensityUtil.dpToPx(context, margin), DensityUtil.dpToPx(context, margin));
        textView.setLayoutParams(flp);

        return textView;
    }

    /**
     * Wires the search bar, back button, change-tags link, row clicks and load-more. It relies on
     * the adapter and header views set up in onCreate.
     */
    private void bindListeners() {
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning true consumes that
                // action whether or not the text is empty; other actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Empty input shows a toast asking for text and leaves the field untouched.
                    if (TextUtils.isEmpty(v.getText().toString())) {
                        Toast.makeText(HotThemeSearchActivity.this, "请输入内容再搜索", Toast.LENGTH_SHORT).show();
                    } else {

                        // The query is read before the field is cleared. The result screen gets
                        // the typed text, while this screen comes back with an empty, unfocused
                        // bar and the keyboard hidden.
                        String search = v.getText().toString();
                        v.setText("");
                        v.clearFocus();
                        KeyboardUtil.hideKeyboard(HotThemeSearchActivity.this, v);

                        ThemeSearchResultActivity.start(HotThemeSearchActivity.this, search);
                    }
                    return true;
                }
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        changeTagsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHotTags();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the adapter field's data, which is themeInfos, and opens the category
                // result screen with its tag id and name.
                HotCategoryThemeBean.HotCategoryThemeInfo info = HotThemeSearchActivity.this.adapter.getData().get(position);
                ThemeSubCategoryResultActivity.start(HotThemeSearchActivity.this, info.getTag_id(), info.getName());
            }
        });

        // Load-more is tied to resultList. Each request raises page first, because loadThemes
        // reads the field to choose which page to ask for.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                page = page + 1;
                loadThemes();
            }
        }, resultList);
    }

    /**
     * Holds the latest category request so that onDestroy can dispose it; each loadThemes call
     * replaces it.
     */
    private Disposable themeDisposable;

    /**
     * Requests page `page` on an IO thread and handles the reply on the main thread, where adapter
     * updates must happen. The body passes through CryptionJNI.a, and Gson parses the result into
     * a HotCategoryThemeBean. A null bean or an error rolls page back and marks the load as
     * failed. An empty or missing data list marks the end, and anything else is appended.
     */
    private void loadThemes() {
        themeDisposable = ThemeApi.getInstance()
                .getHotCategoryThemes(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {

                        Gson gson = new Gson();
                        String result = CryptionJNI.a(responseBody.string());

                        HotCategoryThemeBean bean = gson.fromJson(result, HotCategoryThemeBean.class);

                        if (bean == null) {
                            // A reply that parses to null counts as a failure: page 3 drops back
                            // to 2, so the next load-more asks for page 3 again.
                            page = page - 1;
                            adapter.loadMoreFail();
                            return;
                        }

                        if (bean.getData() == null || bean.getData().isEmpty()) {
                            // No rows means no further pages. page keeps the value it was raised
                            // to, and the footer switches to its end state.
                            adapter.loadMoreEnd();
                            return;
                        }

                        if (!bean.getData().isEmpty()) {
                            // New rows are appended to themeInfos, and the same list is passed
                            // back to the adapter, which redraws the full accumulated list.
                            adapter.loadMoreComplete();
                            themeInfos.addAll(bean.getData());
                            adapter.setNewData(themeInfos);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The footer shows the failure; a tap on it asks for the same page again.
                        Log.e("HotThemeSearchActivity", "accept: ", throwable);
                        page = page - 1;
                        adapter.loadMoreFail();
                    }
                });
    }

    /**
     * Holds the latest tag request for disposal in onDestroy; a tap on the change-tags link
     * replaces it.
     */
    private Disposable tagDisposable;

    /**
     * Fetches hot tags the same way loadThemes fetches categories and rebuilds the chip row in the
     * header. A null bean or an empty tag list leaves the current chips in place, and errors are
     * only logged.
     */
    private void loadHotTags() {
        tagDisposable = ThemeApi.getInstance()
                .getHotTags()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        Gson gson = new Gson();

                        String result = CryptionJNI.a(responseBody.string());
                        HotTagBean bean = gson.fromJson(result, HotTagBean.class);

                        if (bean == null || bean.getData().isEmpty()) return;

                        // Old chips are removed first, so a refresh replaces the set instead of
                        // adding to it.
                        tagLayout.removeAllViews();

                        for (final HotTagBean.TagDataInfo tagInfo : bean.getData()) {

                            // Chips show at most five characters plus an ellipsis and use an 8 dp
                            // gap, but a tap passes the full tag name. A seven-character tag reads
                            // as five characters and an ellipsis, yet the search uses all seven.
                            TextView textView = createTagView(HotThemeSearchActivity.this, tagInfo.getName(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TagSearchResultActivity.start(HotThemeSearchActivity.this, tagInfo.getName());
                                }
                            }, true, 5, 8);

                            tagLayout.addView(textView);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("HotThemeSearchActivity", "accept: ", throwable);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Disposing both requests stops their callbacks from touching this activity's views after
        // it is destroyed.
        super.onDestroy();

        if (tagDisposable != null) {
            tagDisposable.dispose();
            tagDisposable = null;
        }

        if (themeDisposable != null) {
            themeDisposable.dispose();
            themeDisposable = null;
        }
    }
}
