/*
 * Shows a titled ringtone list screen that hosts a RingtoneListFragment, built from either a
 * category index or a keyword taken from the launching intent's extras. Launcher builds that
 * intent. onCreate inflates the layout, then fills in the title and the fragment and wires up the
 * back button, finding views through a per-activity id cache.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.view.fragment.RingtoneListFragment;

import java.util.HashMap;

public final class RingtoneDiffCategoryActivity extends BaseActivity {
    /**
     * Static entry point.
     */
    public static final Launcher launcher = new Launcher();
    /**
     * Map from view id to found view, created on first use and filled by findCachedView.
     */
    private HashMap viewCache;

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * Each argument is null-checked through Kotlin Intrinsics, which throws on null. indexId
         * is stored under the key "index", the one setupContent reads.
         */
        public final void launch(Context context, String title, String keyword, String indexId) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(title, "title");
            Intrinsics.checkParameterIsNotNull(keyword, "keyword");
            Intrinsics.checkParameterIsNotNull(indexId, "indexId");
            Intent intent = new Intent(context, RingtoneDiffCategoryActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("keyword", keyword);
            intent.putExtra("index", indexId);
            context.startActivity(intent);
        }
    }

    private final void setupContent() {
        ((TextView) findCachedView(R.id.tvCategoryTitle)).setText(getIntent().getStringExtra("title"));
        String keyword = getIntent().getStringExtra("keyword");
        String index = getIntent().getStringExtra("index");
        // StringsKt.isBlank on the index extra decides: when false the list is built by category
        // from the index, otherwise by keyword.
        getSupportFragmentManager().beginTransaction().add(R.id.flRingtoneContainer, !kotlin.text.StringsKt.isBlank(index) ? RingtoneListFragment.Factory.newByCategory(index) : RingtoneListFragment.Factory.newByKeyword(keyword)).commit();
    }

    private final void setupBackButton() {
        ((ImageView) findCachedView(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RingtoneDiffCategoryActivity.this.finish();
            }
        });
    }

    @Override
    protected boolean shouldHideStatusBar() {
        return true;
    }

    public View findCachedView(int mId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A cached null counts as a miss, so an id missing from the layout is looked up again on
        // each call.
        View view = (View) this.viewCache.get(Integer.valueOf(mId));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(mId);
        this.viewCache.put(Integer.valueOf(mId), findViewById);
        return findViewById;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_diff_category);
        // Runs after setContentView because findCachedView needs the inflated layout.
        setupContent();
        setupBackButton();
    }
}
