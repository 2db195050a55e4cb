package com.cyrilio.jingcallshow.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c.f.b.d_2;
import c.f.b.g;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.view.fragment.RingtoneListFragment;

import java.util.HashMap;

/**
 * Shows a ringtone list picked by category index or by keyword, taken from the launch extras.
 */
public final class RingtoneDiffCategoryActivity extends BaseActivity {
    /**
     * Static entry point. The constructor argument is ignored.
     */
    public static final Launcher launcher = new Launcher(null);
    private HashMap viewCache;

    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(d_2 marker) {
            this();
        }

        /**
         * The extra keys "title", "keyword" and "index" must match the ones read in setupContent.
         */
        public final void launch(Context context, String title, String keyword, String indexId) {
            g.c(context, "context");
            g.c(title, "title");
            g.c(keyword, "keyword");
            g.c(indexId, "indexId");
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
        String str = getIntent().getStringExtra("index");
        // c.j.g.a on the index extra decides: when it returns false the list is built by category
        // from the index, otherwise by keyword.
        FragmentTransaction add = getSupportFragmentManager().beginTransaction().add(R.id.flRingtoneContainer, !c.j.g.a((CharSequence) str) ? RingtoneListFragment.factory.newByCategory(str) : RingtoneListFragment.factory.newByKeyword(keyword));
        g.a((Object) str, "index");
        add.commit();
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

    /**
     * Caches lookups per id in a map created on first use. A null lookup is stored too, but get
     * then returns null, so the next call searches again.
     */
    public View findCachedView(int mId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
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
        // Must follow setContentView, since it looks up tvCategoryTitle and flRingtoneContainer.
        setupContent();
        setupBackButton();
    }
}
