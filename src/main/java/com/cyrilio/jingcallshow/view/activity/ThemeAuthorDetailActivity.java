/*
 * Shows one publisher's profile and their themes in a three-column grid. start packs the
 * PublisherBean as a Parcelable extra. onCreate reads it back, loads the avatar twice (once
 * blurred as the header background, once sharp in the circle view), sets the name and requests the
 * first page of works by publisher id. Each page is decrypted by CryptionJNI.a, parsed by Gson and
 * appended to works; the load-more callback advances page, failures move it back, and tapping a
 * cell opens ThemePreviewActivity over the accumulated list.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.cyrilio.cryption.CryptionJNI;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.bean.VideoDataBean.PublisherBean;
import com.cyrilio.jingcallshow.bean.VideoThemeBean;
import com.cyrilio.jingcallshow.api.ThemeApi;
import com.cyrilio.jingcallshow.util.BlurTransformation;
import com.cyrilio.jingcallshow.view.adapter.ThemePreviewAdapter;
import com.cyrilio.jingcallshow.view.widget.FooterLoadMoreView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class ThemeAuthorDetailActivity extends BaseActivity {
    private CircleImageView avatarView;
    private ImageView backButton;
    /**
     * Holds only the most recent page request; onDestroy disposes whichever is current.
     */
    private Disposable requestDisposable;
    private TextView nameView;
    private TextView artCountView;
    private RecyclerView artsList;
    private ImageView avatarBackground;
    private ThemePreviewAdapter resultAdapter;
    /**
     * Read from the intent in onCreate and used for the header and for every page request;
     * onCreate dereferences it at once, so the screen needs the extra.
     */
    private PublisherBean publisher;
    /**
     * 1-based; incremented before each load-more request and put back when that page fails.
     */
    private int page = 1;
    /**
     * Grows by one page per successful response and is handed to the adapter as a whole each time.
     */
    private List<VideoDataBean> works = new ArrayList<>();

    @Override
    protected boolean shouldHideStatusBar() {
        return true;
    }

    public static void start(Context context, PublisherBean bean) {
        Intent starter = new Intent(context, ThemeAuthorDetailActivity.class);
        Bundle bundle = new Bundle();
        // The same key is read in onCreate; both must change together.
        bundle.putParcelable("com.jinya.callshow.publisher", bean);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    private void loadWorks(int authorId) {
        // Works are fetched by author id and page; decryption and parsing run in the subscriber,
        // on the main thread after observeOn.
        requestDisposable = ThemeApi.getInstance().getAuthorThemes(authorId, page)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        String descryptJson = CryptionJNI.a(responseBody.string());
                        Gson gson = new Gson();
                        VideoThemeBean result = gson.fromJson(descryptJson, VideoThemeBean.class);
                        // A null parse result, as Gson gives for an empty body, counts as a failed
                        // page: page goes back by one and the footer offers a retry.
                        if (result == null) {
                            page--;
                            resultAdapter.loadMoreFail();
                        } else {
                            if (result.getData() != null && !result.getData().isEmpty()) {
                                if (!result.getData().isEmpty()) {
                                    resultAdapter.loadMoreComplete();
                                    works.addAll(result.getData());
                                }
                                resultAdapter.setNewData(works);
                            } else {
                                // An empty or missing data list marks the end of the publisher's
                                // works; on page 1 this leaves the grid empty.
                                resultAdapter.loadMoreEnd();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The footer shows the failure; a tap on it asks for the same page again.
                        Log.e("ThemeAuthorDetail", "accept: ", throwable);
                        // Example: page was raised to 2 for the request; it fails and drops back
                        // to 1, and the retry's increment asks for 2 again.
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

        resultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast holds because works is created as an ArrayList and never reassigned;
                // position indexes into that same list.
                ThemePreviewActivity.start(ThemeAuthorDetailActivity.this, position, (ArrayList<VideoDataBean>) works);
            }
        });

        resultAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Incremented before the request, so page always names the page being fetched.
                page++;
                loadWorks(publisher.getId());
            }
        }, artsList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_author_detail);

        Intent intent = getIntent();
        publisher = intent.getParcelableExtra("com.jinya.callshow.publisher");
        backButton = findViewById(R.id.author_back);
        avatarBackground = findViewById(R.id.avatar_background);
        avatarView = findViewById(R.id.author_avatar);
        nameView = findViewById(R.id.author_name);
        artsList = findViewById(R.id.author_arts);
        artCountView = findViewById(R.id.art_count);

        // BlurTransformation is applied as a bitmap transform, so the background shows a blurred
        // copy of the same avatar URL.
        Glide.with(this).load(publisher.getAvatar())
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(this)))
                .into(avatarBackground);

        Glide.with(this).load(publisher.getAvatar()).into(avatarView);
        nameView.setText(publisher.getName());
        resultAdapter = new ThemePreviewAdapter();
        artsList.setLayoutManager( new GridLayoutManager(ThemeAuthorDetailActivity.this, 3, LinearLayoutManager.VERTICAL, false));
        artsList.setAdapter(resultAdapter);
        // The footer view is set before the first request, while bindListeners attaches the
        // load-more listener only after it.
        resultAdapter.setLoadMoreView(new FooterLoadMoreView());
        loadWorks(publisher.getId());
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
