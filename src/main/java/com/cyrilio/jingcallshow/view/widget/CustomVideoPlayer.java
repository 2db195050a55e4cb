/*
 * Extends the JZVideo standard player with a single start button, whose icon follows the playback
 * state, and with a completion callback. A click pauses, resumes or starts playback depending on
 * currentState. In full screen, startVideo and onAutoCompletion replace the base behaviour. On
 * automatic completion the same URL is set up again and restarted, so playback loops, and only
 * after that is the listener told.
 */
package com.cyrilio.jingcallshow.view.widget;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class CustomVideoPlayer extends JZVideoPlayerStandard {

    private RelativeLayout touchHelpLayout;
    private LinearLayout startLayout;
    private ImageView startIcon;

    /**
     * Optional; when null, completion is not reported.
     */
    private OnCompletionListener completionListener;

    private Context context;

    public CustomVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    /**
     * The icon is chosen from isPlayingState, so this must run after any change to currentState to
     * keep the icon in step.
     */
    private void updateStartIcon() {
        if(isPlayingState()){
            startIcon.setBackgroundResource(com.cyrilio.jingcallshow.R.drawable.video_play_parse);
        }else{
            startIcon.setBackgroundResource(com.cyrilio.jingcallshow.R.drawable.stop);
        }
    }

    /**
     * Preparing, playing and -1 count as playing. The start button's action and its icon both rely
     * on this test, so they change together.
     */
    private boolean isPlayingState(){
        return this.currentState == CURRENT_STATE_PREPARING || this.currentState == CURRENT_STATE_PLAYING || this.currentState == -1;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // These views are looked up after super.init has run, and the icon is then set from the
        // current state.
        touchHelpLayout = findViewById(com.cyrilio.jingcallshow.R.id.rl_touch_help);
        startLayout = findViewById(com.cyrilio.jingcallshow.R.id.ll_start);
        startIcon = findViewById(com.cyrilio.jingcallshow.R.id.iv_start);

        updateStartIcon();

        // Three-way toggle by currentState: playing, paused, or anything else. The icon is refreshed afterwards
        // because any branch may change currentState.
        startLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPlayingState()){
                    JZVideoPlayer.goOnPlayOnPause();
                }else if(currentState == CURRENT_STATE_PAUSE){
                    JZVideoPlayer.goOnPlayOnResume();
                }else{
                    startVideo();
                }

                updateStartIcon();
            }
        });
    }

    @Override
    public void startVideo() {
        // In full screen this runs its own start path and keeps the start button visible. Otherwise
        // it defers to super and hides the button.
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            initTextureView();
            addTextureView();
            // The full-screen path continues only when the audio service is available. It then
            // takes transient audio focus, keeps the screen on, loads the data sources into the
            // shared JZMediaManager at the current URL index, and enters the preparing state.
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                JZUtils.scanForActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                JZMediaManager.setDataSource(dataSourceObjects);
                JZMediaManager.setCurrentDataSource(JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex));
                JZMediaManager.instance().positionInList = positionInList;
                onStatePreparing();
                startLayout.setVisibility(VISIBLE);
            }
        } else {
            super.startVideo();
            startLayout.setVisibility(GONE);
        }

        updateStartIcon();
    }

    /**
     * Whichever branch runs, startVideo() runs next and the completion listener fires last.
     */
    @Override
    public void onAutoCompletion() {
        // The thumbnail is hidden before playback restarts.
        thumbImageView.setVisibility(View.GONE);
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            onStateAutoComplete();
            // Calling setUp with the current URL prepares the player again in the screen mode it
            // finished in, and the startVideo call below then plays it again.
            setUp((String) getCurrentUrl(), SCREEN_WINDOW_FULLSCREEN);
        } else {
            super.onAutoCompletion();
            setUp((String) getCurrentUrl(), SCREEN_WINDOW_NORMAL);
        }
        startVideo();

        if(this.completionListener != null){
            completionListener.onCompletion();
        }
    }

    /**
     * Replaces any previous listener; passing null stops the callbacks.
     */
    public void setOnCompletionListener(OnCompletionListener listener){
        this.completionListener = listener;
    }

    public interface OnCompletionListener{
        void onCompletion();
    }
}
