/*
 * Binds a grid that mixes two kinds of rows: category tiles (view type 1001) and hot-topic rows
 * (1002) that carry up to three theme thumbnails. convert passes every row to bindItem, which
 * chooses its branch by the bean's class, not by view type. When the adapter is attached to a
 * RecyclerView with a GridLayoutManager, it installs a span lookup so category tiles sit side by
 * side and every other row spans the full width. Tapping a thumbnail opens
 * HotSummaryPreviewActivity with that thumbnail's slot index and the row's tag id.
 */
package com.cyrilio.jingcallshow.view.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.bean.HotCategoryThemeBean;
import com.cyrilio.jingcallshow.bean.VideoCategoryBean;
import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.util.DensityUtil;
import com.cyrilio.jingcallshow.view.activity.HotSummaryPreviewActivity;

import java.util.List;

public class CategoryAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {


    /**
     * Maps 1001 to the category tile layout and 1002 to the hot-topic layout; each bean's item
     * type decides which layout its row inflates.
     */
    public CategoryAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(1001, R.layout.recycler_category_item);
        addItemType(1002, R.layout.recycler_search_page_item);
    }

    protected void bindItem(BaseViewHolder helper, MultiItemEntity multiBean) {

        // Because the branch depends on the bean's class, a bean that matches neither class binds
        // nothing.
        if (multiBean instanceof VideoCategoryBean.CategoryBean) {
            VideoCategoryBean.CategoryBean categoryBean = (VideoCategoryBean.CategoryBean) multiBean;
            ImageView imageView = (ImageView) helper.getView(R.id.category_img);
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            // If the window service or the image's layout params are missing, the image keeps the
            // height set in its layout.
            if (wm != null && params != null) {
                // Cover height is a quarter of the screen width
                wm.getDefaultDisplay().getMetrics(dm);
                // For example, a 1080-pixel-wide screen gives a height of 270 pixels; integer
                // division drops any remainder.
                params.height = dm.widthPixels / 4;
                imageView.setLayoutParams(params);
            }

            // The same drawable serves as placeholder and error, so a failed load looks like one
            // still loading. RoundedCorners gets 5 dp converted to pixels for this device.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.default_item_back)
                    .error(R.drawable.default_item_back)
                    .transforms(new CenterCrop(), new RoundedCorners(DensityUtil.dpToPx(helper.itemView.getContext(), 5f)));

            // Glide, tied to the adapter's context, loads the cover URL into the tile and applies
            // the crop and rounded corners set above.
            Glide.with(mContext).load(categoryBean.getCover()).apply(options).into(imageView);

            helper.setText(R.id.category_title, categoryBean.getName());
        } else if (multiBean instanceof HotCategoryThemeBean.HotCategoryThemeInfo) {
            HotCategoryThemeBean.HotCategoryThemeInfo info = (HotCategoryThemeBean.HotCategoryThemeInfo) multiBean;
            // The topic name is wrapped in # characters, so a name of Travel shows as #Travel#.
            helper.setText(R.id.category_name, "#" + info.getName() + "#");

            List<VideoDataBean> themes = info.getThemes();
            // Slot n (0, 1 or 2) is filled only when the list holds more than n themes. For
            // example, two themes fill slots 0 and 1 and clear slot 2.
            if (!themes.isEmpty()) {
                ImageView imgView01 = (ImageView) helper.getView(R.id.image_01);
                Glide.with(mContext).load(themes.get(0).getJpeg()).into(imgView01);
                // The listener is replaced on every bind, so it always uses this row's tag id; the
                // index passed matches the thumbnail's position in the themes list.
                imgView01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HotSummaryPreviewActivity.start(mContext, 0, info.getTag_id());
                    }
                });
            } else {
                // A recycled row would still show another row's thumbnail and open its themes.
                clearSlot(helper.getView(R.id.image_01));
            }
            if (themes.size() > 1) {
                ImageView imgView02 = (ImageView) helper.getView(R.id.image_02);
                Glide.with(mContext).load(themes.get(1).getJpeg()).into(imgView02);
                imgView02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HotSummaryPreviewActivity.start(mContext, 1, info.getTag_id());
                    }
                });
            } else {
                clearSlot(helper.getView(R.id.image_02));
            }

            if (themes.size() > 2) {
                ImageView imgView03 = (ImageView) helper.getView(R.id.image_03);
                Glide.with(mContext).load(themes.get(2).getJpeg()).into(imgView03);
                imgView03.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HotSummaryPreviewActivity.start(mContext, 2, info.getTag_id());
                    }
                });
            } else {
                clearSlot(helper.getView(R.id.image_03));
            }

        }

    }

    /**
     * Empties a preview slot: its pending load and picture go, and taps on it reach the row again.
     */
    private void clearSlot(ImageView imageView) {
        Glide.with(mContext).clear(imageView);
        imageView.setOnClickListener(null);
        // setOnClickListener makes a view clickable even when it is passed null, so clickability
        // has to be switched off afterwards, or the empty slot would keep taking taps.
        imageView.setClickable(false);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        bindItem(helper, item);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The super call runs first so the base adapter's own attach work is kept. The lookup is
        // installed only for grid layouts, so other layout managers are left unchanged.
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // For example, with a span count of 4, four category tiles share a row, while a
            // hot-topic row takes all 4 spans.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Category items take one span, every other item fills the whole row
                    return getItemViewType(position) == 1001 ? 1 : gridLayoutManager.getSpanCount();
                }
            });
        }


    }
}
