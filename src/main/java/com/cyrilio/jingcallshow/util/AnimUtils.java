package com.cyrilio.jingcallshow.util;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/** The tapping finger of the permission guides. */
public class AnimUtils {

    /**
     * Shows the view and slides it 20 dp to the right, decelerating, durationMs per run;
     * repeatCount -1 repeats forever.
     */
    public static void startAnimation(Context context, View target, int durationMs, int repeatCount) {
        int distance = DensityUtil.dpToPx(context, 20f);
        TranslateAnimation animation = new TranslateAnimation(0, distance, 0, 0);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(durationMs);
        animation.setFillAfter(true);
        animation.setRepeatCount(repeatCount);
        target.setVisibility(View.VISIBLE);
        target.startAnimation(animation);
    }
}
