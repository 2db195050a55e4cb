// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not the library: only the members this app calls, written from its callers.
package com.scwang.smartrefresh.layout.api;

/** The refresh layout as its listeners see it: they tell it when their work is done. */
public interface RefreshLayout {

    /** Ends the refresh: the content slides back to its place. */
    RefreshLayout finishRefresh();

    /** Ends the load-more, so the next one can start. */
    RefreshLayout finishLoadMore();

    /** Ends the load-more and asks for no more until the next refresh. */
    RefreshLayout finishLoadMoreWithNoMoreData();
}
