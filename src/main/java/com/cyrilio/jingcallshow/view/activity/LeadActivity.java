/*
 * Shows a guide screen with a title that highlights the app name, or a name passed in the
 * "high_line_text" extra, along with a looping finger animation and a switch set to on. The screen
 * finishes when the confirm view is tapped or as soon as it is paused.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.cyrilio.jingcallshow.R;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * 引导页
 */
public class LeadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lead_layout);
        String nameText = getIntent().getStringExtra("high_line_text");

        // A missing or empty extra falls back to the app name.
        if (TextUtils.isEmpty(nameText))
            nameText = getString(R.string.app_name);

        TextView titleTextView = findViewById(R.id.lead_title_textView);
        String text = getString(R.string.lead_check, nameText);
        SpannableString spannableString = new SpannableString(getString(R.string.lead_check, nameText));

        // Only the first occurrence of the name in the formatted title gets the highlight color.
        // EXCLUSIVE_INCLUSIVE lets text inserted right after the name take the color too.
        int index = text.indexOf(nameText);

        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.colorLeadHigh)),
                index,
                index + nameText.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        titleTextView.setText(spannableString);

        findViewById(R.id.confirm_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeadActivity.this.finish();
            }
        });

        startFingerAnimation(findViewById(R.id.lead_finger_imageView), 1000, Animation.INFINITE);
        SwitchButton switchButton = findViewById(R.id.lead_switchButton);
        switchButton.setAnimationDuration(1000);
        switchButton.setChecked(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because the activity finishes on pause, the guide does not come back once the user
        // leaves it, for example by switching apps.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Slides target 20 dp to the right over `duration` ms with a decelerating curve, repeating
     * repeatCount times (here without end). The distance is rounded from dp to pixels: density 3
     * gives 60.5, which the cast turns into 60.
     */
    private void startFingerAnimation(View target, final long duration, int repeatCount) {
        int dis = (int) (getApplicationContext().getResources()
                .getDisplayMetrics().density * 20f + 0.5f);

        TranslateAnimation mHideAnimation = new TranslateAnimation(
                0, dis,
                0, 0);
        mHideAnimation.setInterpolator(new DecelerateInterpolator());
        mHideAnimation.setDuration(duration);
        mHideAnimation.setFillAfter(true);
        mHideAnimation.setRepeatCount(repeatCount);
        mHideAnimation.setFillEnabled(true);
        target.setVisibility(View.VISIBLE);
        target.startAnimation(mHideAnimation);
    }


}
