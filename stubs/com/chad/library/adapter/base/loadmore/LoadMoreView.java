// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), not the library: only the members this app calls, written from its callers.
package com.chad.library.adapter.base.loadmore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The load-more footer row: a layout holding a loading, a fail and an end child. The row shows
 * the child for the current status and hides the others; in STATUS_DEFAULT all three are hidden.
 */
public abstract class LoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int loadMoreStatus = STATUS_DEFAULT;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    /** Builds the footer row; by default it inflates getLayoutId(). */
    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
    }

    /**
     * Hides all three children, then shows the one for the status, so a layout that gives two
     * states the same id still shows that view in both.
     */
    public void convert(BaseViewHolder holder) {
        show(holder, getLoadingViewId(), false);
        show(holder, getLoadFailViewId(), false);
        show(holder, getLoadEndViewId(), false);
        switch (loadMoreStatus) {
            case STATUS_LOADING:
                show(holder, getLoadingViewId(), true);
                break;
            case STATUS_FAIL:
                show(holder, getLoadFailViewId(), true);
                break;
            case STATUS_END:
                show(holder, getLoadEndViewId(), true);
                break;
            default:
                break;
        }
    }

    private void show(BaseViewHolder holder, int viewId, boolean visible) {
        View view = holder.getView(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
