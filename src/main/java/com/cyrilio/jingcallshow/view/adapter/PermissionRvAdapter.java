/*
 * Binds a list of permission entries; each row shows the entry's title and, when one is given, an
 * icon drawable.
 */
package com.cyrilio.jingcallshow.view.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.bean.PermissionItemInfo;

import java.util.List;

public class PermissionRvAdapter extends BaseQuickAdapter<PermissionItemInfo, BaseViewHolder> {

    /**
     * Every row uses the layout the caller supplies, and that layout must contain the title and
     * logo view ids.
     */
    public PermissionRvAdapter(int layoutResId, List<PermissionItemInfo> data) {
        super(layoutResId, data);
    }

    protected void bindItem(BaseViewHolder helper, PermissionItemInfo itemInfo) {
        helper.setText(R.id.item_permission_title_tv, itemInfo.getTitle());
        // Resource ids of 0 or below are skipped, and the image view is left as it was.
        if (itemInfo.getResId() > 0) {
            ImageView imageView = (ImageView) helper.getView(R.id.iv_logo);
            imageView.setImageResource(itemInfo.getResId());
        }

    }


    @Override
    protected void convert(BaseViewHolder helper, PermissionItemInfo item) {
        bindItem(helper, item);
    }
}
