/*
 * Shows upload tags as single-choice chips. The row whose layout position equals selectedPosition
 * gets the green background and white text; every other row gets the grey outline and the hint
 * color.
 */
package com.cyrilio.jingcallshow.view.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrilio.jingcallshow.R;

import java.util.List;

public class UploadTagAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Starts at 0, so the first tag is highlighted until another is chosen; a value outside the
     * list highlights no tag.
     */
    private int selectedPosition = 0;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds every row so both the old and the new chip change style.
        notifyDataSetChanged();
    }

    public UploadTagAdapter(List<String> data) {
        super(R.layout.recycler_upload_tag, data);
    }

    protected void bindItem(BaseViewHolder helper, String bean) {
        TextView text = (TextView) helper.getView(R.id.tag_content);
        text.setText(bean);
        if (selectedPosition == helper.getLayoutPosition()) {
            text.setBackgroundResource(R.drawable.button_bg_green1_100dp);
            text.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
        } else {
            text.setBackgroundResource(R.drawable.bg_round_grey_stroke);
            text.setTextColor(mContext.getResources().getColor(R.color.colorWhiteHint));
        }
    }


    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindItem(helper, item);
    }
}
