/*
 * Supplies a blank footer layout to the adapter's load-more view. The loading, failed and ended
 * states all map to the same R.id.empty view, so the three states look the same.
 */
package com.cyrilio.jingcallshow.view.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.cyrilio.jingcallshow.R;

public class FooterLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.footer_blank_item;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.empty;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.empty;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.empty;
    }
}
