package com.cyrilio.jingcallshow.view.widget;

import a.a.b_2;
import a.a.f;
import a.a.g;
import a.a.i;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class CustomVideoPlayer extends i {

    private RelativeLayout touchHelpLayout;
    private LinearLayout startLayout;
    private ImageView startIcon;

    private OnCompletionListener completionListener;

    private Context context;

    public CustomVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    private void updateStartIcon() {
        if(isPlayingState()){
            startIcon.setBackgroundResource(com.cyrilio.jingcallshow.R.drawable.video_play_parse);
        }else{
            startIcon.setBackgroundResource(com.cyrilio.jingcallshow.R.drawable.stop);
        }
    }

    /**
     * Values 1, 3 and -1 of m count as playing. The start button's action and its icon both rely
     * on this test, so they change together.
     */
    private boolean isPlayingState(){
        return this.m == 1 || this.m == 3 || this.m == -1;
    }

    @Override
    public void c(Context context) {
        super.c(context);
        touchHelpLayout = findViewById(com.cyrilio.jingcallshow.R.id.rl_touch_help);
        startLayout = findViewById(com.cyrilio.jingcallshow.R.id.ll_start);
        startIcon = findViewById(com.cyrilio.jingcallshow.R.id.iv_start);

        updateStartIcon();

        // Three-way toggle by m: playing, 5, or anything else. The icon is refreshed afterwards
        // because any branch may change m.
        startLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPlayingState()){
                    g.e();
                }else if(m == 5){
                    g.d();
                }else{
                    f();
                }

                updateStartIcon();
            }
        });
    }

    @Override
    public void f() {
        // When n == 2 this runs its own start path and keeps the start button visible. Otherwise
        // it defers to super and hides the button.
        if (n == 2) {
            r();
            s();
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // The audio-focus request and the steps after it run only if an AudioManager is
            // available.
            if (audioManager != null) {
                audioManager.requestAudioFocus(j_3, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                f.b(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                b_2.a(A);
                b_2.a(f.a(A, B));
                b_2.a().e = C;
                i();
                startLayout.setVisibility(VISIBLE);
            }
        } else {
            super.f();
            startLayout.setVisibility(GONE);
        }

        updateStartIcon();
    }

    /**
     * Whichever branch runs, f() runs next and the completion listener fires last.
     */
    @Override
    public void o() {
        ab.setVisibility(View.GONE);
        if (m == 2) {
            n();
            a((String) getCurrentUrl(), 2, new Object[0]);
        } else {
            super.o();
            a((String) getCurrentUrl(), 0, new Object[0]);
        }
        f();

        if(this.completionListener != null){
            completionListener.onCompletion();
        }
    }

    /**
     * Only one listener is kept; passing null clears it.
     */
    public void setOnCompletionListener(OnCompletionListener listener){
        this.completionListener = listener;
    }

    public interface OnCompletionListener{
        void onCompletion();
    }
}
