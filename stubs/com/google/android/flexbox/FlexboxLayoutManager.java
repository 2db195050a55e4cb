// Stand-in for Google Flexbox (com.google.android.flexbox), not the library: only the members this app calls, written from its callers.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView LayoutManager that places items left to right in rows, like FlexboxLayout: an
 * item that does not fit in the rest of the row starts a new row. Each row is as high as its
 * tallest item (margins and item decorations included) and items sit at the top of their row.
 * The list scrolls vertically. Only the items of the rows on screen are attached; the others
 * are recycled.
 *
 * Every layout pass measures all items to know where the rows break, so it suits short lists
 * such as tag chips.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    /** Per item, its left edge and its row, in content coordinates (before scrolling). */
    private int[] itemLeft = new int[0];
    private int[] rowTop = new int[0];
    private int[] rowBottom = new int[0];
    /** Height of all rows plus the vertical padding. */
    private int contentHeight;
    /** How far the content is scrolled up, in px. */
    private int scrollOffset;

    /**
     * The stand-in only lays out as FlexDirection.ROW with FlexWrap.WRAP, the values its callers
     * pass.
     */
    public FlexboxLayoutManager(Context context, int flexDirection, int flexWrap) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            itemLeft = new int[0];
            rowTop = new int[0];
            rowBottom = new int[0];
            contentHeight = 0;
            scrollOffset = 0;
            return;
        }
        detachAndScrapAttachedViews(recycler);
        computeRows(recycler, state.getItemCount());
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScrollOffset()));
        fill(recycler);
    }

    /**
     * Measures every item and works out the rows. The measured views go back to the scrap, so
     * fill() gets them again without binding them twice.
     */
    private void computeRows(RecyclerView.Recycler recycler, int itemCount) {
        itemLeft = new int[itemCount];
        rowTop = new int[itemCount];
        rowBottom = new int[itemCount];
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        int lineStart = 0;
        for (int position = 0; position < itemCount; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = outerWidth(view);
            int height = outerHeight(view);
            detachAndScrapView(view, recycler);

            if (x > left && x + width > right) {
                endRow(lineStart, position, y, y + lineHeight);
                lineStart = position;
                x = left;
                y += lineHeight;
                lineHeight = 0;
            }
            itemLeft[position] = x;
            x += width;
            lineHeight = Math.max(lineHeight, height);
        }
        endRow(lineStart, itemCount, y, y + lineHeight);
        contentHeight = y + lineHeight + getPaddingBottom();
    }

    private void endRow(int from, int to, int top, int bottom) {
        for (int i = from; i < to; i++) {
            rowTop[i] = top;
            rowBottom[i] = bottom;
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        int target = Math.max(0, Math.min(scrollOffset + dy, maxScrollOffset()));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-consumed);
        fill(recycler);
        return consumed;
    }

    /**
     * Recycles the attached items whose row has left the screen and adds those whose row has
     * come onto it. Attached items always form one run of positions in adapter order.
     */
    private void fill(RecyclerView.Recycler recycler) {
        int top = scrollOffset;
        // With an unspecified height (wrap_content in a scrolling parent) every row is shown.
        int bottom = getHeightMode() == View.MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : scrollOffset + getHeight();

        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (!isOnScreen(getPosition(child), top, bottom)) {
                removeAndRecycleView(child, recycler);
            }
        }

        int first = -1;
        int last = -1;
        for (int position = 0; position < rowTop.length; position++) {
            if (isOnScreen(position, top, bottom)) {
                if (first < 0) {
                    first = position;
                }
                last = position;
            } else if (first >= 0) {
                break;
            }
        }
        if (first < 0) {
            return;
        }

        if (getChildCount() == 0) {
            for (int position = first; position <= last; position++) {
                addItem(recycler, position, -1);
            }
        } else {
            int attachedFirst = getPosition(getChildAt(0));
            int attachedLast = getPosition(getChildAt(getChildCount() - 1));
            for (int position = attachedFirst - 1; position >= first; position--) {
                addItem(recycler, position, 0);
            }
            for (int position = attachedLast + 1; position <= last; position++) {
                addItem(recycler, position, -1);
            }
        }
    }

    private boolean isOnScreen(int position, int top, int bottom) {
        return rowBottom[position] > top && rowTop[position] < bottom;
    }

    private void addItem(RecyclerView.Recycler recycler, int position, int index) {
        View view = recycler.getViewForPosition(position);
        addView(view, index);
        measureChildWithMargins(view, 0, 0);
        int left = itemLeft[position];
        int top = rowTop[position] - scrollOffset;
        layoutDecoratedWithMargins(view, left, top, left + outerWidth(view), top + outerHeight(view));
    }

    private int outerWidth(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
    }

    private int outerHeight(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    private int maxScrollOffset() {
        return Math.max(0, contentHeight - getHeight());
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return Math.min(getHeight(), contentHeight);
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return contentHeight;
    }
}
