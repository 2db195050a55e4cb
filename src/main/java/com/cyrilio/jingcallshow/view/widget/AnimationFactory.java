/*
 * Supplies the ring icon's pulse animation as a Kotlin Function0, so it can be passed to
 * LazyKt.lazy and built only on first use.
 */
package com.cyrilio.jingcallshow.view.widget;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AnimationFactory extends Lambda implements Function0 {
    public static final AnimationFactory INSTANCE = new AnimationFactory();

    /**
     * <p>
     * 创建缩放动画
     * </p>
     **/
    public final ScaleAnimation createAnimation() {
        // Scales from 1.0 to 1.1 about the view's centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Each half-cycle takes 100 ms. REVERSE with Integer.MAX_VALUE repeats makes the icon grow
        // and shrink back continually.
        scaleAnimation.setDuration(100);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Integer.MAX_VALUE);
        return scaleAnimation;
    }

    AnimationFactory() {
        // An arity of 0 matches Function0.
        super(0);
    }

    @Override
    public Object invoke() {
        return createAnimation();
    }
}
