/*
 * A VideoView whose size comes only from its layout constraints, not from the video.
 */
package com.cyrilio.jingcallshow.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * width和height改为match_parent即可全屏
 */
public class FullScreenVideoView extends VideoView {
    /**
     * @param context : 上下文
     * @param attrs : 属性
     */
    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //修改VideoView源码中measure的参数可以达到全屏效果
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
