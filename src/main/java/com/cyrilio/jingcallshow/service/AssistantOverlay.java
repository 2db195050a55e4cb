/*
 * Builds one full-screen overlay view and, on each show, refreshes it for the current caller. It
 * fills in the number and contact name, sets up dial and text-message shortcuts, and loads an ad
 * into a container. The caller number comes from the static CallService.phoneNumber, so that field
 * must be set before show is called. The shared window helper attaches and detaches the view, and
 * the visible flag keeps this class from adding it twice or removing it when absent.
 */
package com.cyrilio.jingcallshow.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.demo.kuky.thirdadpart.AdListener;
import com.demo.kuky.thirdadpart.AdManager;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.util.ContactUtils;
import com.cyrilio.jingcallshow.util.OverlayWindowHelper;

public class AssistantOverlay {

    private final CallService callService;
    private final OverlayWindowHelper windowHelper;
    /**
     * True between a show and the next hide; both methods check it first.
     */
    private boolean visible;

    private View rootView;
    private ImageView backButton;
    private ImageView callButton;
    private ImageView messageButton;
    private TextView contactsText;
    private TextView phoneText;
    private FrameLayout container;

    public AssistantOverlay(CallService callService) {
        this.callService = callService;
        windowHelper = OverlayWindowHelper.getInstance(callService);

        inflateViews();
        bindListeners();
    }

    /**
     * Runs once per instance; the same view and child references are reused on every show and
     * hide.
     */
    private void inflateViews() {
        rootView = LayoutInflater.from(callService).inflate(R.layout.activity_assistant, null, false);

        backButton = rootView.findViewById(R.id.iv_back);
        callButton = rootView.findViewById(R.id.iv_call);
        messageButton = rootView.findViewById(R.id.iv_message);
        contactsText = rootView.findViewById(R.id.tv_contacts);
        phoneText = rootView.findViewById(R.id.tv_phone);
        container = rootView.findViewById(R.id.flt_container);
    }

    /**
     * Called from the constructor and again on each show, so every display re-reads the caller
     * number and requests a fresh ad. A null or empty number becomes "". That empty string still
     * goes to the contact lookup and into tel:/smsto: URIs that carry no number.
     */
    private void bindListeners() {
        String number = "";
        if (!TextUtils.isEmpty(CallService.phoneNumber)) {
            number = CallService.phoneNumber;
        }

        String name = ContactUtils.getContactNameByPhone(callService, number);
        phoneText.setText(number);

        if (TextUtils.isEmpty(name)) {
            contactsText.setText("");
        } else {
            contactsText.setText(name);
        }
        // The click listeners capture the number as it was at binding time; a later change to
        // CallService.phoneNumber needs another bind to take effect.
        String finalNumber = number;
        callButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                try {
                    // Hides first so the overlay does not cover the dialer. ACTION_DIAL only opens
                    // the dialer with the number filled in and places no call. NEW_TASK is
                    // required because the context is a service, not an activity.
                    hide();
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + finalNumber));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    callService.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    hide();
                    // 直接跳转到短信页面
                    Uri smsToUri = Uri.parse("smsto:" + finalNumber);
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    smsIntent.putExtra("sms_body", "您好！我现在有事~一会儿在和您联系");
                    callService.startActivity(smsIntent);
                }catch (Exception e){
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // A closed ad closes the whole overlay, not just the ad.
        AdManager.Companion.getInstance().showNativeExpress(callService, container, "call_assistant", null, new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                hide();
            }
        });
    }

    public boolean isVisible() {
        return visible;
    }

    public void show() {
        if (!visible) {
            visible = true;
            windowHelper.addView(rootView);

            // Rebinding after adding the view refreshes the number and reloads the ad, which hide
            // had removed from the container.
            bindListeners();
        }
    }

    public void hide() {
        if (isVisible()) {
            windowHelper.removeView(rootView);
            // Empties the ad container so the next show does not stack a new ad on the old one.
            container.removeAllViews();
            visible = false;
        }
    }

    public void destroy() {
        hide();
        windowHelper.release();
    }
}
