/*
 * Binds rows of a video picker. A row whose title equals a fixed label shows a static icon with
 * centered text; every other row shows the video's frame, loaded by Glide from its path, with its
 * duration as minutes and seconds.
 */
package com.cyrilio.jingcallshow.view.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.bean.SysVideoInfo;

import java.util.List;

public class VideosAdapter extends BaseQuickAdapter<SysVideoInfo, BaseViewHolder> {

    public VideosAdapter(int layoutResId, List<SysVideoInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SysVideoInfo sysVideoInfo) {
        ImageView imageView = baseViewHolder.getView(R.id.iv_logo);
        TextView textView = baseViewHolder.getView(R.id.tv_title);
        // A recycled row drops its earlier thumbnail and any load still pending for it.
        Glide.with(mContext).clear(imageView);
        if (TextUtils.equals("录制视频", sysVideoInfo.getTitle())) {
            imageView.setImageResource(R.mipmap.ic_video);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            textView.setText(sysVideoInfo.getTitle());
            textView.setGravity(Gravity.CENTER);
        } else {
            textView.setGravity(Gravity.RIGHT);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            textView.setText(formatDuration((int) sysVideoInfo.getDuration()));
            // With an empty path the image stays blank, since clear already removed the earlier
            // bitmap.
            if (!TextUtils.isEmpty(sysVideoInfo.getPath())) {
                Glide.with(mContext).load(sysVideoInfo.getPath()).into(imageView);
            }
        }
    }


    /**
     * Takes milliseconds, truncates to whole seconds and pads seconds to two digits: 65432 gives
     * "1:05" and 3723000 gives "62:03", since minutes are not rolled into hours.
     */
    public static String formatDuration(int duration) {
        int seconds = duration / 1000;
        int sec = seconds % 60;
        if (sec < 10) {
            return seconds / 60 + ":0" + sec;
        } else {
            return seconds / 60 + ":" + sec;
        }
    }

}
