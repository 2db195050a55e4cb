/*
 * Binds theme preview cards from a fixed row layout. Each row loads the theme's jpeg URL into the
 * image view through Glide and shows the theme's like count and title.
 */
package com.cyrilio.jingcallshow.view.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.bean.VideoDataBean;

public class ThemePreviewAdapter extends BaseQuickAdapter<VideoDataBean, BaseViewHolder> {

    public ThemePreviewAdapter() {
        super(R.layout.recycler_theme_item);
    }

    protected void bindItem(BaseViewHolder helper, VideoDataBean themeInfo) {
        Glide.with(mContext).load(themeInfo.getJpeg()).into((ImageView) helper.getView(R.id.theme_gif));

        // Concatenating with an empty string turns the like count into its decimal text, so 12
        // shows as 12.
        helper.setText(R.id.theme_like_count, "" + themeInfo.getLike_count());
        helper.setText(R.id.theme_title, themeInfo.getTitle());
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoDataBean item) {
        bindItem(helper, item);
    }

}
