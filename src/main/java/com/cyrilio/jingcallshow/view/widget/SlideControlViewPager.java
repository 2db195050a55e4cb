/*
 * A ViewPager whose swiping can be turned off by the scrollable attribute, or at runtime by
 * setCanScroll.
 */
package com.cyrilio.jingcallshow.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cyrilio.jingcallshow.R;

public class SlideControlViewPager extends ViewPager {

    /**
     * Both touch methods read this on every event, so setCanScroll takes effect from the next
     * event.
     */
    private boolean canScroll;

    public SlideControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Defaults to true when the attribute is absent. The array is recycled once read.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.SlideControlViewPager);
        canScroll = mTypedArray.getBoolean(R.styleable.SlideControlViewPager_scrollable, true);
        mTypedArray.recycle();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 屏蔽滑动事件
        if (canScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // When the pager does not intercept, touches go to the child pages. Because
            // onTouchEvent also returns false, the pager never drags between pages.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //屏蔽触摸滑动事件
        if (canScroll) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
