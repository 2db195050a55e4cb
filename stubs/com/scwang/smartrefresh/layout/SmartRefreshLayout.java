// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not the library: only the members this app calls, written from its callers.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds one content view, its first child from XML, and adds pull-to-refresh and load-more.
 *
 * Refresh: a downward drag that starts while the content cannot scroll up moves the content
 * down (at half the finger's distance) and shows a spinner above it. Released past the
 * threshold, the refresh listener is called and the content stays down until finishRefresh().
 *
 * Load more: called when a RecyclerView in the content is scrolled to its end, or when the
 * content, unable to scroll down, is pulled up past the threshold. It does not start again
 * until finishLoadMore(); after finishLoadMoreWithNoMoreData() it does not start again until the
 * next refresh finishes. The stand-in reads no XML attributes of its own.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int THRESHOLD_DP = 64;
    private static final float DRAG_RATE = 0.5f;
    private static final long ANIMATION_MS = 200;

    private final int touchSlop;
    private final int threshold;
    private final ProgressBar indicator;

    private View content;
    /** The view whose scroll position decides whether a drag is a pull: a RecyclerView in the content, or the content. */
    private View scrollTarget;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;

    private float downY;
    private float dragStartY;
    /** 1 while pulling down to refresh, -1 while pulling up to load more, 0 otherwise. */
    private int dragDirection;
    /** How far the content is moved down (positive) or up (negative), in px. */
    private float offset;
    private ValueAnimator animator;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                startLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (THRESHOLD_DP * getResources().getDisplayMetrics().density);
        indicator = new ProgressBar(context);
        indicator.setVisibility(INVISIBLE);
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (refreshing) {
            refreshing = false;
            noMoreData = false;
            animateOffsetTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
            RecyclerView list = findRecyclerView(content);
            scrollTarget = list != null ? list : content;
            if (list != null) {
                list.addOnScrollListener(scrollListener);
            }
        }
        addView(indicator, new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (content != null) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            content.measure(
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
                            getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height));
        }
        measureChild(indicator, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (content != null) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        // The spinner waits just above the top edge and comes down with the content.
        int width = indicator.getMeasuredWidth();
        int left = getPaddingLeft() + (r - l - getPaddingLeft() - getPaddingRight() - width) / 2;
        indicator.layout(left, getPaddingTop() - indicator.getMeasuredHeight(), left + width, getPaddingTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    startDragIfPulled(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragDirection = 0;
                break;
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    startDragIfPulled(ev.getY());
                }
                if (dragDirection != 0) {
                    float pulled = (ev.getY() - dragStartY) * DRAG_RATE;
                    setOffset(dragDirection > 0 ? Math.max(0, pulled) : Math.min(0, pulled));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragDirection != 0) {
                    release();
                }
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection != 0) {
                    animateOffsetTo(0);
                }
                dragDirection = 0;
                break;
        }
        return true;
    }

    /** Starts a drag once the finger has moved past the touch slop towards an edge the content is at. */
    private void startDragIfPulled(float y) {
        float dy = y - downY;
        if (Math.abs(dy) <= touchSlop) {
            return;
        }
        if (dy > 0 && refreshListener != null && !refreshing && !scrollTarget.canScrollVertically(-1)) {
            dragDirection = 1;
        } else if (dy < 0 && canLoadMore() && !scrollTarget.canScrollVertically(1)) {
            dragDirection = -1;
        } else {
            return;
        }
        dragStartY = y;
        if (animator != null) {
            animator.cancel();
        }
    }

    private void release() {
        if (dragDirection > 0 && offset >= threshold) {
            refreshing = true;
            animateOffsetTo(threshold);
            refreshListener.onRefresh(this);
        } else {
            animateOffsetTo(0);
            if (dragDirection < 0 && offset <= -threshold) {
                startLoadMore();
            }
        }
    }

    private boolean canLoadMore() {
        return loadMoreListener != null && !loading && !noMoreData && !refreshing;
    }

    private void startLoadMore() {
        if (canLoadMore()) {
            loading = true;
            loadMoreListener.onLoadMore(this);
        }
    }

    private void animateOffsetTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(animation -> setOffset((float) animation.getAnimatedValue()));
        animator.start();
    }

    private void setOffset(float value) {
        offset = value;
        content.setTranslationY(value);
        // The spinner's bottom follows the content's top until the gap is as tall as the
        // spinner; then it stays centred in the gap.
        float spinnerHeight = indicator.getHeight();
        indicator.setTranslationY(Math.min(value, (value + spinnerHeight) / 2));
        indicator.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
