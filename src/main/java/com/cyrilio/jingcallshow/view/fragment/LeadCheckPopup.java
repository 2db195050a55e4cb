/*
 * Shows a guide overlay, inflated from lead_layout, through the shared OverlayWindowHelper.
 * getInstance lazily builds one shared instance from the first Context it receives. The
 * constructor inflates the views before wiring listeners, because the listeners and default texts
 * write into those views. Callers can change the title, content text and icon with updateContent,
 * which then shows the overlay, and the confirm button dismisses it. The shown flag makes show and
 * dismiss idempotent, so the root view is added to the overlay window at most once and removed
 * only while attached.
 */
package com.cyrilio.jingcallshow.view.fragment;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.util.AnimUtils;
import com.cyrilio.jingcallshow.util.OverlayWindowHelper;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * 查看按钮位置的指引
 */
public class LeadCheckPopup {
    /**
     * Created on the first getInstance call and reused afterwards; the Context passed to later
     * calls is not used.
     */
    private static LeadCheckPopup instance;
    private Context context;
    private OverlayWindowHelper manager;

    private View rootView;

    private TextView titleView;
    private ImageView iconView;
    private TextView contentView;
    private ImageView fingerView;
    private SwitchButton switchButton;
    private TextView confirmView;

    /**
     * True from show until the next dismiss; it stops the root view from being added or removed
     * twice.
     */
    private boolean shown;

    public LeadCheckPopup(Context context){
        this.context = context;
        manager = OverlayWindowHelper.getInstance(context);

        initViews();
        initListeners();
    }

    public static LeadCheckPopup getInstance(Context context){
        if(instance == null){
            instance = new LeadCheckPopup(context);
        }

        return instance;
    }

    private void initViews(){
        rootView = LayoutInflater.from(context).inflate(R.layout.lead_layout, null, false);
        rootView.findViewById(R.id.lead_root).setBackgroundColor(context.getResources().getColor(R.color.transparent));
        titleView = rootView.findViewById(R.id.lead_title_textView);
        iconView = rootView.findViewById(R.id.lead_icon_imageView);
        contentView = rootView.findViewById(R.id.lead_content_textView);
        fingerView = rootView.findViewById(R.id.lead_finger_imageView);
        switchButton = rootView.findViewById(R.id.lead_switchButton);
        confirmView = rootView.findViewById(R.id.confirm_textView);
    }

    private void initListeners(){
        // 拦截点击，避免穿透到下层
        rootView.setOnClickListener(view -> {

        });

        confirmView.setOnClickListener(view -> dismiss());

        switchButton.setAnimationDuration(1000);
        switchButton.setChecked(true);
        AnimUtils.startAnimation(context, fingerView, 1000, -1);

        // By default the title highlights the app name inside the lead_check format, and the
        // content view shows the app name alone.
        String checkText = context.getString(R.string.app_name);
        String content = context.getString(R.string.lead_check, checkText);

        SpannableString checkSpannable = new SpannableString(content);
        // The span covers the first occurrence of the name. If the name is 6 characters long and
        // found at index 3, characters 3 to 8 are coloured, with an exclusive end index of 9.
        int index = content.indexOf(checkText);
        checkSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh)),
                index, index + checkText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        titleView.setText(checkSpannable);

        contentView.setText(checkText);
    }

    public void setIconVisibility(int visibility){
        iconView.setVisibility(visibility);
    }

    /**
     * A null or empty title or content, or an iconRes of zero or less, keeps the current value.
     * The overlay is shown afterwards in every case.
     */
    public void updateContent(String title, String content, int iconRes){
        if(!TextUtils.isEmpty(title)){
            String text = context.getString(R.string.lead_check, title);

            SpannableString spannable = new SpannableString(text);
            int index = text.indexOf(title);
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh)),
                    index, index + title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            titleView.setText(spannable);
        }

        if(!TextUtils.isEmpty(content)){
            contentView.setText(content);
        }

        if(iconRes > 0){
            iconView.setImageResource(iconRes);
        }

        show();
    }

    public boolean isShown() {
        return shown;
    }

    public void show() {
        if (!shown){
            shown = true;
            manager.addView(rootView);
        }
    }

    public void dismiss() {
        if (isShown()) {
            manager.removeView(rootView);
            shown = false;
        }
    }
}
