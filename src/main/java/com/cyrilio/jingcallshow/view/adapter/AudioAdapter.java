/*
 * Fills each row of an audio list. The library adapter calls convert for every visible row, and
 * convert passes the holder and that row's bean to bindAudioItem. bindAudioItem writes the bean's
 * name into the title text and its singer into the subtitle text.
 */
package com.cyrilio.jingcallshow.view.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.bean.AudioInfoBean;

import java.util.List;

public class AudioAdapter extends BaseQuickAdapter<AudioInfoBean, BaseViewHolder> {

    public AudioAdapter(int layoutResId, List<AudioInfoBean> data) {
        super(layoutResId, data);
    }

    protected void bindAudioItem(BaseViewHolder holder,AudioInfoBean audioInfo){
        ImageView headImg = (ImageView) holder.getView(R.id.iv_logo);
        TextView title = (TextView) holder.getView(R.id.tv_title);
        TextView subhead = (TextView) holder.getView(R.id.tv_subhead);
        title.setText(audioInfo.getName());
        subhead.setText(audioInfo.getSinger());
    }

    @Override
    protected void convert(BaseViewHolder helper, AudioInfoBean audioInfo) {
        bindAudioItem(helper,audioInfo);
    }

}
