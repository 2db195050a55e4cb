/*
 * Displays one ringtone row that folds and unfolds. setRingtone fills the title, description,
 * duration, tag icons and progress range from a RingtoneData. setFolded switches between the
 * compact row and the expanded controls, and updateViews applies the visibility rules for the
 * current fold state. The play button flips a local playing flag and broadcasts a pause or resume
 * action. The four action rows hand the current RingtoneData to the RingtoneActionListener if one
 * is set, and progress comes in from outside through setRingtoneProgress.
 */
package com.cyrilio.jingcallshow.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.LazyKt;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.bean.RingtoneData;
import com.cyrilio.jingcallshow.util.RingtoneUtils;

public final class RingtoneFoldView extends LinearLayout {
    private final View view;
    /**
     * Holds the pulse animation from AnimationFactory. It is created on the first unfold and
     * reused for every later one.
     */
    private final Lazy ringtoneAnimation;
    /**
     * Starts as true and is changed only through setFolded.
     */
    private boolean folded;
    private RingtoneData ringtoneData;

    private RingtoneActionListener listener;
    /**
     * After the flip in the play button handler, true sends the pause action and shows the
     * play-outline icon, while false sends resume and shows the pause-outline icon.
     */
    private boolean playing;

    public RingtoneFoldView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingtoneFoldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        folded = true;
        ringtoneAnimation = LazyKt.lazy(AnimationFactory.INSTANCE);

        view = LayoutInflater.from(context).inflate(R.layout.ringtone_folde_view, this, true);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.bottomView);
        // Folded is true at this point, so the bottom view starts hidden.
        linearLayout.setVisibility(!folded ? View.VISIBLE : View.GONE);

        // 禁止拖动进度条
        ((SeekBar) view.findViewById(R.id.sbRingtoneProgress)).setOnTouchListener((v, event) -> true) ;

        ((ImageView) view.findViewById(R.id.ivPlayPause)).setOnClickListener((new OnClickListener() {
            public final void onClick(View it) {
                // The flag flips first, so the broadcast action and the icon both follow its new
                // value. Unfolding resets it, since a selected row starts playing.
                playing = !playing;

                Intent intent = new Intent(playing ? "action.ringtone.pause" : "action.ringtone.resume");
                context.sendBroadcast(intent);

                ((ImageView) view.findViewById(R.id.ivPlayPause)).setImageResource(playing ? R.drawable.ic_play_circle_outline_24dp :
                        R.drawable.ic_pause_circle_outline_24dp);
            }
        }));

        ((LinearLayout) view.findViewById(R.id.llRingTones)).setOnClickListener(new OnClickListener() {
            public final void onClick(View it) {
                // The listener is read when the click happens, so one set after construction still
                // receives clicks. With no listener set, the click does nothing, and the data
                // passed is null if setRingtone has never been given any.
                RingtoneActionListener listener = RingtoneFoldView.this.listener;
                if (listener != null) {
                    listener.applyRingtone(ringtoneData);
                }

            }
        });
        ((LinearLayout) view.findViewById(R.id.llMobileRing)).setOnClickListener(new OnClickListener() {
            public final void onClick(View it) {
                RingtoneActionListener listener = RingtoneFoldView.this.listener;
                if (listener != null) {
                    listener.setAsMobileRing(ringtoneData);
                }

            }
        });
        ((LinearLayout) view.findViewById(R.id.llShare)).setOnClickListener(new OnClickListener() {
            public final void onClick(View it) {
                RingtoneActionListener listener = RingtoneFoldView.this.listener;
                if (listener != null) {
                    listener.shareRingtone(ringtoneData);
                }

            }
        });
        ((LinearLayout) view.findViewById(R.id.llDownload)).setOnClickListener(new OnClickListener() {
            public final void onClick(View it) {
                RingtoneActionListener listener = RingtoneFoldView.this.listener;
                if (listener != null) {
                    listener.downloadRingtone(ringtoneData);
                }

            }
        });
    }

    /**
     * When expanded, duration and clock keep their space but hide. When folded, the play button is
     * GONE while the bar stays INVISIBLE, keeping its space.
     */
    private final void updateViews() {
        TextView tvDuration = (TextView) view.findViewById(R.id.tvDuration);
        tvDuration.setVisibility(!folded ? View.INVISIBLE : View.VISIBLE);
        ImageView ivTime = (ImageView) view.findViewById(R.id.ivTime);
        ivTime.setVisibility(!folded ? View.INVISIBLE : View.VISIBLE);
        ImageView ivPlayPause = (ImageView) view.findViewById(R.id.ivPlayPause);
        ivPlayPause.setVisibility(!folded ? View.VISIBLE : View.GONE);
        SeekBar sbRingtoneProgress = (SeekBar) view.findViewById(R.id.sbRingtoneProgress);
        sbRingtoneProgress.setVisibility(!folded ? View.VISIBLE : View.INVISIBLE);
        // Starts the ring icon's pulse each time the row is unfolded, or refreshed while unfolded.
        if (!folded) {
            ((ImageView) view.findViewById(R.id.ivRingTone)).startAnimation(this.getRingtoneAnimation());
        }

    }

    private final ScaleAnimation getRingtoneAnimation() {
        return (ScaleAnimation) this.ringtoneAnimation.getValue();
    }

    @SuppressLint("SetTextI18n")
    public final RingtoneFoldView setRingtone(RingtoneData ringtoneData) {
        // A null argument changes nothing and keeps the previous data.
        if (ringtoneData != null) {
            this.ringtoneData = ringtoneData;
            TextView tvRingtoneTitle = (TextView) view.findViewById(R.id.tvRingtoneTitle);
            tvRingtoneTitle.setText(ringtoneData.getTitle());
            TextView tvRingtoneDescription = (TextView) view.findViewById(R.id.tvRingtoneDescription);
            String aword = ringtoneData.getAword();
            // The text is the singer, a hyphen, a tab and the aword; when aword is null, the text
            // ends at the tab.
            tvRingtoneDescription.setText(ringtoneData.getSinger() +
                "-\t" + (aword != null ? aword : ""));
            TextView tvDuration = (TextView) view.findViewById(R.id.tvDuration);
            // getDuration must hold a whole number of seconds as a decimal string, because
            // Integer.parseInt throws NumberFormatException otherwise.
            tvDuration.setText(RingtoneUtils.formatDuration(Integer.parseInt(ringtoneData.getDuration())));
            ImageView ivTagNew = (ImageView) view.findViewById(R.id.ivTagNew);
            // Icon code "1" shows only the new tag, "2" only the hot tag and "3" both; any other
            // value shows neither.
            ivTagNew.setVisibility(TextUtils.equals(ringtoneData.getIcon(), "1") ||
                    TextUtils.equals(ringtoneData.getIcon(),"3")  ? View.VISIBLE : View.GONE);
            ImageView ivTagHot = (ImageView) view.findViewById(R.id.ivTagHot);
            ivTagHot.setVisibility(TextUtils.equals(ringtoneData.getIcon(), "2") ||
                    TextUtils.equals(ringtoneData.getIcon(),"3")   ? View.VISIBLE : View.GONE);
            SeekBar sbRingtoneProgress = (SeekBar) view.findViewById(R.id.sbRingtoneProgress);
            // The bar's max is in milliseconds: a duration of "30" gives a max of 30000.
            sbRingtoneProgress.setMax(Integer.parseInt(ringtoneData.getDuration()) * 1000);
            this.updateViews();
        }

        return this;
    }

    public final RingtoneFoldView setListener(RingtoneActionListener l) {
        // Null is rejected with an exception. The view is returned so that calls can be chained
        // after setRingtone.
        Intrinsics.checkParameterIsNotNull(l, "l");
        this.listener = l;
        return this;
    }

    public final void setFolded(boolean folded) {
        // Returning early when the state is unchanged means repeated calls neither reset the
        // playing flag nor restart the animation.
        if (this.folded == folded) {
            return;
        }
        LinearLayout bottomView = (LinearLayout) view.findViewById(R.id.bottomView);
        bottomView.setVisibility(!folded ? View.VISIBLE : View.GONE);
        this.folded = folded;
        if (!folded) {
            // An unfolded row starts with playing set to false and the pause-outline icon, which
            // is the state the play handler flips from.
            playing = false;
            ((ImageView) view.findViewById(R.id.ivPlayPause)).setImageResource(R.drawable.ic_pause_circle_outline_24dp);
        }
        this.updateViews();
    }

    public final void setRingtoneProgress(int progress) {
        SeekBar sbRingtoneProgress = (SeekBar) view.findViewById(R.id.sbRingtoneProgress);
        // Progress uses the same millisecond scale as the max set in setRingtone.
        sbRingtoneProgress.setProgress(progress);
    }
}
