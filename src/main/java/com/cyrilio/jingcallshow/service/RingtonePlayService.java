/*
 * Streams ringtone previews from URLs through one MediaPlayer, controlled only by broadcasts:
 * play, next, pause and resume. A play request records the category, takes audio focus, and
 * streams only when focus is granted. When a track completes, the service broadcasts a next-track
 * request carrying the category, and a next broadcast with a URL starts that track. While playing,
 * a 500 ms interval publishes the player position into static state that other code reads through
 * playbackAccess or the static getters, alongside a running flag. Missing network or a failed
 * playback setup is reported with a stop broadcast.
 */
package com.cyrilio.jingcallshow.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.IBinder;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.LazyKt;
import kotlin.Unit;

import com.cyrilio.jingcallshow.clipvideo.utils.ToastTool;
import com.cyrilio.jingcallshow.util.AudioFocusManager;
import com.cyrilio.jingcallshow.util.NetworkChecker;
import com.cyrilio.jingcallshow.util.ResultCallback;

import java.util.concurrent.TimeUnit;

public final class RingtonePlayService extends Service {
    /**
     * The constructor is private, so this field is the only instance; it gives the same reads and
     * position write as the static methods below.
     */
    public static final PlaybackAccess playbackAccess = new PlaybackAccess();
    
    public static final class PlaybackAccess {
        private PlaybackAccess() {
        }
        
        public final void setPlaybackPosition(int value) {
            playbackPosition = value;
        }
        
        public final boolean isRunning() {
            return running;
        }
        
        public final int getPlaybackPosition() {
            return playbackPosition;
        }
    }
    
    /**
     * Set in onCreate and cleared in onDestroy; static, so callers can check it without a
     * reference to the service.
     */
    private static boolean running;
    /**
     * Last polled position from getCurrentPosition, in milliseconds; it stays 1 until the first
     * poll runs.
     */
    private static int playbackPosition = 1;
    /**
     * Echoed in every next-track request; each play broadcast replaces it.
     */
    private String category = "243345";
    /**
     * The lazy receiver is created on the first getReceiver call and the same instance is returned
     * afterwards. This lets onDestroy unregister the exact receiver that onCreate registered.
     */
    private final Lazy receiverLazy;
    private MediaPlayer mediaPlayer;
    /**
     * Non-null while the position poll runs. The prepared callback starts at most one poll, and
     * releasePlayer disposes and clears it.
     */
    private io.reactivex.disposables.Disposable progressSubscription;
    
    public RingtonePlayService() {
        receiverLazy = LazyKt.lazy(new ReceiverFactory());
    }
    
    /**
     * Binding is not supported; returns null after checking that the intent is non-null.
     */
    public IBinder onBind(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        return null;
    }
    
    public void onCreate() {
        super.onCreate();
        BroadcastReceiver receiver = this.getReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.ringtone.next");
        filter.addAction("action.ringtone.play");
        filter.addAction("action.ringtone.pause");
        filter.addAction("action.ringtone.resume");
        // From Android 13 on, a runtime receiver must state whether it is exported; NOT_EXPORTED
        // keeps broadcasts from other apps from being delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
        running = true;
    }
    
    /**
     * Releases the player and stops the poll before unregistering. The field is nulled afterwards
     * so nothing reaches the released player.
     */
    public void onDestroy() {
        super.onDestroy();
        this.releasePlayer();
        this.mediaPlayer = null;
        this.unregisterReceiver(this.getReceiver());
        running = false;
    }
    
    /**
     * Creates the player on the first start only and installs its listeners on every start.
     * START_STICKY asks the system to recreate the service if it is killed. Nothing plays here;
     * playback waits for a play or next broadcast.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
        }
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                public final void onCompletion(MediaPlayer it) {
                    Intent nextIntent = new Intent("action.ringtone.play.next");
                    nextIntent.putExtra("param.ringtone.audio.category", RingtonePlayService.getCategory(RingtonePlayService.this));
                    RingtonePlayService.this.sendBroadcast(nextIntent);
                }
            });
        
            // The shared error listener returns false, so a playback error also reaches the
            // completion listener and triggers a next-track request.
            mediaPlayer.setOnErrorListener(ErrorLogger.INSTANCE);
        }
        
        return START_STICKY;
    }
    
    /**
     * Blank URLs are ignored. The player is reset before taking the new source, which drops the
     * current track. Preparation is asynchronous, and playback starts in the prepared callback.
     */
    private final void playUrl(String url) {
        if (!kotlin.text.StringsKt.isBlank(url)) {
            try {
                if (NetworkChecker.INSTANCE.isNetworkAvailable(this)) {
                    MediaPlayer player = this.mediaPlayer;
                    if (player != null) {
                        player.reset();
                        player.setDataSource(url);
                        player.prepareAsync();
                        player.setOnPreparedListener(new OnPreparedListener() {
                            public final void onPrepared(MediaPlayer mp) {
                                mp.start();
                            
                                // Once created, the poll keeps running across later tracks,
                                // because the same player instance is reused for each URL.
                                if (RingtonePlayService.this.progressSubscription == null) {
                                    // Poll the playback position every 500 ms
                                    RingtonePlayService.this.progressSubscription = io.reactivex.Flowable.interval(0L, 500L, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new PositionUpdater(mp));
                                }
                            }
                        
                        });
                    }
                } else {
                    // Without network, current playback pauses, a stop broadcast goes out and the
                    // user sees a toast.
                    this.pausePlayer();
                    this.sendBroadcast(new Intent("action.ringtone.stop"));
                    ToastTool.showWhiteToast(this, "当前网络不可用，请检查网络");
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.sendBroadcast(new Intent("action.ringtone.stop"));
            }
        
        }
    }
    
    private final BroadcastReceiver getReceiver() {
        return (BroadcastReceiver) this.receiverLazy.getValue();
    }
    
    /**
     * Returns the player, or null, on the normal path and Unit after a caught exception; callers
     * in this file ignore the result. Pausing is skipped unless playing, since pause() is only
     * valid in playing-related MediaPlayer states.
     */
    private final Object pausePlayer() {
        Object result;
        try {
            MediaPlayer player = this.mediaPlayer;
            result = player;
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = Unit.INSTANCE;
        }
        return result;
    }
    
    /**
     * Returns Unit when start was attempted, even if it threw and was caught, and null when no
     * player exists.
     */
    private final Unit resumePlayer() {
        Unit result;
        try {
            MediaPlayer player = this.mediaPlayer;
            if (player != null) {
                player.start();
                result = Unit.INSTANCE;
            } else {
                result = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = Unit.INSTANCE;
        }
        return result;
    }
    
    /**
     * The poll is disposed even when release throws. Clearing the field lets a later playback
     * start a new poll.
     */
    private final void releasePlayer() {
        try {
            MediaPlayer player = this.mediaPlayer;
            if (player != null) {
                player.reset();
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        io.reactivex.disposables.Disposable subscription = this.progressSubscription;
        if (subscription != null) {
            subscription.dispose();
        }
    
        this.progressSubscription = null;
    }
    
    /**
     * Static bridges that give the receiver and the focus callback access to this instance's
     * private state and playback methods.
     */
    public static final String getCategory(RingtonePlayService service) {
        return service.category;
    }
    
    public static final void setPlaybackPosition(int value) {
        playbackPosition = value;
    }
    
    public static final io.reactivex.disposables.Disposable getProgressSubscription(RingtonePlayService service) {
        return service.progressSubscription;
    }
    
    public static final void setProgressSubscription(RingtonePlayService service, io.reactivex.disposables.Disposable subscription) {
        service.progressSubscription = subscription;
    }
    
    public static final void setCategory(RingtonePlayService service, String value) {
        service.category = value;
    }
    
    public static final boolean isRunning() {
        return running;
    }
    
    public static final int getPlaybackPosition() {
        return playbackPosition;
    }
    
    public static final void startPlayback(RingtonePlayService service, String url) {
        service.playUrl(url);
    }
    
    public static final Object pausePlayback(RingtonePlayService service) {
        return service.pausePlayer();
    }
    
    public static final Unit resumePlayback(RingtonePlayService service) {
        return service.resumePlayer();
    }
    
    /**
     * Supplies the lazily created receiver; it is an inner class so the receiver can act on this
     * service instance.
     */
    final class ReceiverFactory extends Lambda implements kotlin.jvm.functions.Function0 {
        public final Object invoke() {
            return createReceiver();
        }
        
        public final BroadcastReceiver createReceiver() {
            return new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    String action = intent != null ? intent.getAction() : null;
                    if (action != null) {
                        String url;
                        // Dispatches on the action's string hash. Each case then checks equals
                        // against its one action, so an action that matches a hash but not the
                        // string returns without acting.
                        switch (action.hashCode()) {
                            case -1500368030:
                                if (!action.equals("action.ringtone.pause")) {
                                    return;
                                }
        
                                RingtonePlayService.pausePlayback(RingtonePlayService.this);
                                break;
                            case -1156833273:
                                if (action.equals("action.ringtone.next")) {
                                    // A next request carries only a URL; the category from the
                                    // last play stays in effect.
                                    url = intent.getStringExtra("param.ringtone.next.audio.url");
                                    if (url == null) {
                                        return;
                                    }
            
                                    RingtonePlayService.startPlayback(RingtonePlayService.this, url);
                                    break;
                                } else {
                                    return;
                                }
                            case -1156767672:
                                if (action.equals("action.ringtone.play")) {
                                    url = intent.getStringExtra("param.ringtone.audio.url");
                                    if (url == null) {
                                        return;
                                    }
            
                                    String paramCategory = intent.getStringExtra("param.ringtone.audio.category");
                                    // The check throws when the play intent has no category extra,
                                    // so a play broadcast must include one to reach playback.
                                    Intrinsics.checkExpressionValueIsNotNull(paramCategory, "intent.getStringExtra(RINGTONE_CATEGORY)");
                                    RingtonePlayService.setCategory(RingtonePlayService.this, paramCategory);
                                    // Any focus held earlier is abandoned before a new request.
                                    // The failure callback pauses playback and broadcasts
                                    // action.ringtone.play.other.
                                    AudioFocusManager.INSTANCE.abandonFocus();
                                    int focusResult = AudioFocusManager.INSTANCE.requestFocus(RingtonePlayService.this, new ResultCallback() {
                                        public void onSuccess() {
                                        }
                    
                                        public void onFailure() {
                                            RingtonePlayService.pausePlayback(RingtonePlayService.this);
                                            RingtonePlayService.this.sendBroadcast(new Intent("action.ringtone.play.other"));
                                        }
                                    });
                                    // Play only when the focus request is granted, otherwise pause
                                    if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                                        RingtonePlayService.startPlayback(RingtonePlayService.this, url);
                                    } else {
                                        RingtonePlayService.pausePlayback(RingtonePlayService.this);
                                    }
                                    break;
                                } else {
                                    return;
                                }
                            case 794126401:
                                if (!action.equals("action.ringtone.resume")) {
                                    return;
                                }
        
                                // Restarts the existing player without changing its source.
                                RingtonePlayService.resumePlayback(RingtonePlayService.this);
                        }
                    }
                }
            };
        }
        
        ReceiverFactory() {
            super(0);
        }
    }
}
