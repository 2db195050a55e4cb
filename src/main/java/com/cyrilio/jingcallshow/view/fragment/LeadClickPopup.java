/*
 * Shows a two-step guide overlay, inflated from lead_layout2, through the shared
 * OverlayWindowHelper. Like the single-step guide, it keeps one lazily created instance and uses
 * the shown flag so the root view is attached at most once. Unlike that guide, show passes its own
 * window parameters, which pin the overlay to the bottom of the screen. The first step's title
 * uses the lead_click format and the second uses the lead_check format, and both highlight an
 * inserted name. Icons are set separately through setIconResources and setIconVisibility, while
 * updateContent replaces the texts and then shows the overlay.
 */
package com.cyrilio.jingcallshow.view.fragment;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.util.AnimUtils;
import com.cyrilio.jingcallshow.util.OverlayWindowHelper;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * 使用按钮位置的指引
 */
public class LeadClickPopup {
    /**
     * Built on the first getInstance call and reused afterwards; the Context passed to later calls
     * is not used.
     */
    private static LeadClickPopup instance;
    private Context context;
    private OverlayWindowHelper manager;

    private View rootView;

    private TextView title1View;
    private TextView title2View;
    private ImageView icon1View;
    private ImageView icon2View;
    private TextView content1View;
    private TextView content2View;
    private ImageView finger1View;
    private ImageView finger2View;
    private SwitchButton switch1;
    private SwitchButton switch2;
    private TextView confirmView;

    /**
     * Set before addView in show and cleared after removeView in dismiss.
     */
    private boolean shown;

    public LeadClickPopup(Context context){
        this.context = context;
        manager = OverlayWindowHelper.getInstance(context);

        initViews();
        initListeners();
    }

    public static LeadClickPopup getInstance(Context context){
        if(instance == null){
            instance = new LeadClickPopup(context);
        }

        return instance;
    }

    private void initViews(){
        rootView = LayoutInflater.from(context).inflate(R.layout.lead_layout2, null, false);
        rootView.findViewById(R.id.lead_root).setBackgroundColor(context.getResources().getColor(R.color.transparent));
        title1View = rootView.findViewById(R.id.lead1_title_textView);
        title2View = rootView.findViewById(R.id.lead2_title_textView);
        icon1View = rootView.findViewById(R.id.lead_icon_imageView);
        icon2View = rootView.findViewById(R.id.lead2_icon_imageView);
        content1View = rootView.findViewById(R.id.lead1_content_textView);
        content2View = rootView.findViewById(R.id.lead2_content_textView);
        finger1View = rootView.findViewById(R.id.lead_finger_imageView);
        finger2View = rootView.findViewById(R.id.lead2_finger_imageView);
        switch1 = rootView.findViewById(R.id.lead1_switchButton);
        switch2 = rootView.findViewById(R.id.lead2_switchButton);
        confirmView = rootView.findViewById(R.id.confirm_textView);
    }

    private void initListeners(){
        // 拦截点击，避免穿透到下层
        rootView.setOnClickListener(view -> {});

        confirmView.setOnClickListener(v -> dismiss());

        // Only the second step's switch is turned on, and only its finger hint is animated; the
        // first step's switch keeps its layout state.
        switch2.setAnimationDuration(1000);
        switch2.setChecked(true);
        AnimUtils.startAnimation(context, finger2View, 1000, -1);

        // By default both titles show the app name highlighted within their format string, and
        // both content views show the name alone.
        String clickText = context.getString(R.string.app_name);
        String content1 = context.getString(R.string.lead_click, clickText);
        String content2 = context.getString(R.string.lead_check, clickText);

        SpannableString clickSpannable = new SpannableString(content1);
        int index = content1.indexOf(clickText);
        clickSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh)),
                index, index + clickText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        title1View.setText(clickSpannable);

        SpannableString checkSpannable = new SpannableString(content2);
        // The index is computed again because the name may sit at a different position in the
        // lead_check format than in lead_click.
        index = content2.indexOf(clickText);
        checkSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh)),
                index, index + clickText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        title2View.setText(checkSpannable);

        content1View.setText(clickText);
        content2View.setText(clickText);
    }

    /**
     * Any resource id of zero or less is skipped, so one icon can be changed without touching the
     * other. This method does not show the overlay.
     */
    public void setIconResources(int icon1Res, int icon2Res){
        if(icon1Res > 0){
            icon1View.setImageResource(icon1Res);
        }

        if(icon2Res > 0){
            icon2View.setImageResource(icon2Res);
        }
    }

    /**
     * A null or empty argument keeps that view's current text. The titles are rebuilt with the
     * same highlight as the defaults, and then the overlay is shown.
     */
    public void updateContent(String title1, String title2, String content1, String content2){
        if(!TextUtils.isEmpty(title1)){
            String text = context.getString(R.string.lead_click, title1);

            SpannableString spannable = new SpannableString(text);
            int index = text.indexOf(title1);
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh)),
                    index, index + title1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            title1View.setText(spannable);
        }

        if(!TextUtils.isEmpty(title2)){
            String text = context.getString(R.string.lead_check, title2);

            SpannableString spannable = new SpannableString(text);
            int index = text.indexOf(title2);
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh)),
                    index, index + title2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            title2View.setText(spannable);
        }


        if(!TextUtils.isEmpty(content1)){
            content1View.setText(content1);
        }

        if(!TextUtils.isEmpty(content2)){
            content2View.setText(content2);
        }

        show();
    }

    public boolean isShown() {
        return shown;
    }

    public void show() {
        if (!shown){
            shown = true;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Because the window is not focusable, key input stays with the app underneath.
            // Because it is not touch modal, touches outside this bottom-aligned, content-height
            // window reach the windows behind it.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.gravity = Gravity.BOTTOM;
            // Android O and later use TYPE_APPLICATION_OVERLAY; older releases get
            // TYPE_SYSTEM_ERROR.
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            // RGBA_8888 gives the window an alpha channel, so the transparent root background set
            // in initViews shows through.
            params.format = PixelFormat.RGBA_8888;
            manager.addView(rootView, params);
        }
    }

    public void setIconVisibility(int visibility1, int visibility2) {
        icon1View.setVisibility(visibility1);
        icon2View.setVisibility(visibility2);
    }

    public void dismiss() {
        if (isShown()) {
            manager.removeView(rootView);
            shown = false;
        }
    }
}
