/*
 * RecyclerView adapter that puts header views, data items and footer views in one position
 * sequence: headers first, then dataList, then footers. Header and footer views are kept in
 * SparseArrays keyed by their view type. getItemViewType returns that key, and createHolder uses
 * it to hand back the stored view rather than inflating a layout. Subclasses supply
 * getItemLayoutId and bindView for data rows. bindViewHolder turns adapter positions into data
 * indexes, and the click listeners report those indexes too. With grid and staggered-grid layouts,
 * header and footer rows span the full width.
 */
package com.cyrilio.jingcallshow.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public abstract class BaseRecyclerAdapter<T>
        extends RecyclerView.Adapter {

    public static final class BaseRecyclerHolder extends RecyclerView.ViewHolder {

        public BaseRecyclerHolder(View itemView) {
            super(itemView);
        }
    }

    public static final BaseRecyclerAdapter.Companion Companion = new BaseRecyclerAdapter.Companion();

    private ArrayList<T> dataList;
    /**
     * Starts at -1 from the constructor. Changing it through setSelectedPosition rebinds every
     * row.
     */
    private int selectedPosition;

    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Invoked with the data index, not the adapter position, and with the clicked view.
     */
    private Function2<? super Integer, ? super View, Unit> onItemClickListener;
    private Function2<? super Integer, ? super View, Unit> onItemLongClickListener;

    /**
     * Keys are view types. SparseArray keeps its keys sorted, so keyAt(i) gives the i-th header,
     * because keys grow in the order headers are added.
     */
    private final SparseArray<View> headerViews = new SparseArray<>();
    private final SparseArray<View> footerViews = new SparseArray<>();

    private int getDataSize() {
        ArrayList<T> list = this.dataList;
        // A null list counts as zero items, so counts and position checks work before any data is
        // set.
        return list != null ? list.size() : 0;
    }

    protected final Context getContext() {
        return this.context;
    }

    private boolean hasHeaders() {
        return this.headerViews.size() > 0;
    }

    private boolean hasFooters() {
        return this.footerViews.size() > 0;
    }

    private boolean isHeaderPosition(int position) {
        return this.hasHeaders() && position < this.getHeaderCount();
    }

    private boolean isFooterPosition(int position) {
        // With 2 headers and 5 items, positions 7 and above are footers.
        return this.hasFooters() && position >= this.getHeaderCount() + this.getDataSize();
    }

    public final int addHeaderView(View header) {
        // view type key of the header, also stored as the view's tag
        int headerKey = 1048576 + this.getHeaderCount();
        // The key is the base value plus the current count, so the first header gets 1048576 and
        // the second 1048577. Keys rise in add order, and the new header's position is the old
        // count, which is getHeaderCount() - 1 after the put.
        this.headerViews.put(headerKey, header);
        header.setTag(headerKey);
        this.notifyItemInserted(this.getHeaderCount() - 1);
        return headerKey;
    }

    /**
     * Receives the adapter position, header offset included, and its result goes to
     * getItemLayoutId. Data view types must not equal a header key, because createHolder checks
     * headerViews first.
     */
    protected int getExtraItemViewType(int position) {
        return 0;
    }

    public abstract int getItemLayoutId(int viewType);

    /**
     * Called from onViewAttachedToWindow, so it makes the superclass call itself. In a staggered
     * grid, header and footer rows span every column and data rows span one.
     */
    public void setFullSpan(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        View itemView = holder.itemView;
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {

            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(this.isHeaderPosition(this.getHolderPosition(holder)) || this.isFooterPosition(this.getHolderPosition(holder)));
        }

    }

    private int getHolderPosition(RecyclerView.ViewHolder holder) {
        return holder.getLayoutPosition();
    }

    public BaseRecyclerHolder createHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder;
        // Header and footer holders wrap the single stored view instead of a fresh inflation, and
        // the hasHeaders and hasFooters checks skip lookups in empty arrays.
        if (this.hasHeaders() && this.headerViews.get(viewType) != null) {
            View headerView = this.headerViews.get(viewType);
            holder = new BaseRecyclerHolder(headerView);
        } else if (this.hasFooters() && this.footerViews.get(viewType) != null) {
            View footerView = this.footerViews.get(viewType);
            holder = new BaseRecyclerHolder(footerView);
        } else {
            View itemView = this.inflater.inflate(this.getItemLayoutId(viewType), parent, false);
            holder = new BaseRecyclerHolder(itemView);
        }

        return holder;
    }

    public abstract void bindView(View itemView, T item, int position);

    public void bindViewHolder(BaseRecyclerHolder holder, int position) {
        int dataPosition;
        // Header and footer views are prebuilt, so only data rows are bound. For example, with 2
        // headers, position 4 binds dataList index 2.
        if (!this.isHeaderPosition(position) && !this.isFooterPosition(position)) {
            dataPosition = position - this.getHeaderCount();
            View itemView = holder.itemView;
            ArrayList<T> list = this.dataList;
            T item = list.get(dataPosition);
            this.bindView(itemView, item, dataPosition);
            int index=dataPosition;
            // The listeners are replaced on every bind, so each click reports the index captured
            // at the row's latest bind.
            holder.itemView.setOnClickListener( new View.OnClickListener() {
                public final void onClick(View v) {
                    Function2 itemClickListener = onItemClickListener;
                    if (itemClickListener != null) {
                        itemClickListener.invoke(index, v);
                    }

                }
            });
            holder.itemView.setOnLongClickListener( new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View v) {
                Function2 itemClickListener;
                itemClickListener = onItemLongClickListener;
                if (itemClickListener != null) {
                    itemClickListener.invoke(index, v);
                }

                // Returning false means the long press is not reported as consumed.
                return false;
            }
            });
        }

    }

    /**
     * Keeps the caller's list itself, so later changes made through addData also appear in it.
     */
    public final void setData(ArrayList<T> data) {
        this.dataList = data;
        this.notifyDataSetChanged();
    }

    public final ArrayList<T> getData() {
        return this.dataList;
    }

    public final int getHeaderCount() {
        return this.headerViews.size();
    }

    public final int getFooterCount() {
        return this.footerViews.size();
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    protected final int getPosition() {
        return this.selectedPosition;
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    /**
     * Unlike setData, this does not notify, so the caller must refresh the adapter.
     */
    protected final void setDataList(ArrayList<T> list) {
        this.dataList = list;
    }

    /**
     * Throws if no list has been set yet and treats a null argument as empty. Items are appended
     * into the held list and all rows are rebound.
     */
    public final void addData(ArrayList<T> list) {

            ArrayList<T> data = this.dataList;
            if (data == null) {
                throw new IllegalStateException("data list has not been initial");
            }

            if (list == null) {
                list = new ArrayList<>();
            }

            data.addAll(list);
            this.notifyDataSetChanged();
        }

    public int getItemCount() {
        // For example, 1 header, 10 items and no footers gives 11.
        return this.getHeaderCount() + this.getDataSize() + this.getFooterCount();
    }

    public int getItemViewType(int position) {
        SparseArray<View> views;
        if (this.isHeaderPosition(position)) {
            views = this.headerViews;
        } else if (this.isFooterPosition(position)) {
            views = this.footerViews;
            // Turns the position into a footer index: with 2 headers and 5 items, position 8
            // becomes footer 1.
            position -= this.getDataSize() + this.getHeaderCount();
        } else {
            return this.getExtraItemViewType(position);
        }

        return views.keyAt(position);
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager)layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                public int getSpanSize(int position) {
                    return !isHeaderPosition(position) && !isFooterPosition(position) ? 1 : ((GridLayoutManager)layoutManager).getSpanCount();
                }
            });
        }

    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((BaseRecyclerHolder)holder, position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {

        this.setFullSpan((BaseRecyclerHolder)holder);
    }


    public BaseRecyclerAdapter(Context context, ArrayList<T> dataList) {
        super();
        this.context = context;
        this.dataList = dataList;
        // -1 is the initial value of selectedPosition. The inflater is built once from the context
        // for every data row.
        this.selectedPosition = -1;
        this.inflater = LayoutInflater.from(this.context);
    }

    public final void setOnItemClickListener(Function2<? super Integer, ? super View, Unit> listener){
        this.onItemClickListener=listener;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
