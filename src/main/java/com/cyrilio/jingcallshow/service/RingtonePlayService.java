package com.cyrilio.jingcallshow.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.IBinder;

import io.reactivex.functions.Consumer;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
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
    public static final PlaybackAccess playbackAccess = new PlaybackAccess(null);
    
    public static final class PlaybackAccess {
        private PlaybackAccess() {
        }
        
        public PlaybackAccess(DefaultConstructorMarker marker) {
            this();
        }
        
        public final void setMode(int _mode) {
            mode = _mode;
        }
        
        public final boolean isRunning() {
            return running;
        }
        
        public final int getMode() {
            return mode;
        }
    }
    
    private static final int RECEIVER_NOT_EXPORTED_FLAG = 0x4;
    private static boolean running;
    private static int mode = 1;
    private String category = "243345";
    private final Lazy receiverLazy;
    private MediaPlayer mediaPlayer;
    private io.reactivex.disposables.Disposable progressSubscription;
    
    public RingtonePlayService() {
        receiverLazy = LazyKt.lazy((kotlin.jvm.functions.Function0) new ReceiverFactory());
    }
    
    public IBinder onBind(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        return (IBinder) null;
    }
    
    public void onCreate() {
        super.onCreate();
        BroadcastReceiver receiver = this.getReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.ringtone.next");
        filter.addAction("action.ringtone.play");
        filter.addAction("action.ringtone.pause");
        filter.addAction("action.ringtone.resume");
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED_FLAG);
        } else {
            this.registerReceiver(receiver, filter);
        }
        running = true;
    }
    
    public void onDestroy() {
        super.onDestroy();
        this.releasePlayer();
        this.mediaPlayer = (MediaPlayer) null;
        this.unregisterReceiver(this.getReceiver());
        running = false;
    }
    
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
        }
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener((OnCompletionListener) (new OnCompletionListener() {
                public final void onCompletion(MediaPlayer it) {
                    Intent nextIntent = new Intent("action.ringtone.play.next");
                    nextIntent.putExtra("param.ringtone.audio.category", RingtonePlayService.getCategory(RingtonePlayService.this));
                    RingtonePlayService.this.sendBroadcast(nextIntent);
                }
            }));
        
            mediaPlayer.setOnErrorListener((OnErrorListener) ErrorLogger.INSTANCE);
        }
        
        return 1;
    }
    
    private final void playUrl(String url) {
        if (!kotlin.text.StringsKt.isBlank((CharSequence) url)) {
            try {
                if (NetworkChecker.INSTANCE.isNetworkAvailable((Context) this)) {
                    MediaPlayer player = this.mediaPlayer;
                    if (player != null) {
                        player.reset();
                        player.setDataSource(url);
                        player.prepareAsync();
                        player.setOnPreparedListener((OnPreparedListener) (new OnPreparedListener() {
                            public final void onPrepared(MediaPlayer mp) {
                                mp.start();
                            
                                if (RingtonePlayService.this.progressSubscription == null) {
                                    // Poll the playback position every 500 ms
                                    RingtonePlayService.this.progressSubscription = io.reactivex.Flowable.interval(0L, 500L, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe((Consumer) (new PositionUpdater(mp)));
                                }
                            }
                        
                        }));
                    }
                } else {
                    this.pausePlayer();
                    this.sendBroadcast(new Intent("action.ringtone.stop"));
                    ToastTool.showWhiteToast((Context) this, "当前网络不可用，请检查网络");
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
    
        this.progressSubscription = (io.reactivex.disposables.Disposable) null;
    }
    
    public static final String getCategory(RingtonePlayService service) {
        return service.category;
    }
    
    public static final void setMode(int value) {
        mode = value;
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
    
    public static final int getMode() {
        return mode;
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
    
    final class ReceiverFactory extends Lambda implements kotlin.jvm.functions.Function0 {
        public final Object invoke() {
            return createReceiver();
        }
        
        public final BroadcastReceiver createReceiver() {
            return (BroadcastReceiver) (new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    String action = intent != null ? intent.getAction() : null;
                    if (action != null) {
                        String url;
                        switch (action.hashCode()) {
                            case -1500368030:
                                if (!action.equals("action.ringtone.pause")) {
                                    return;
                                }
        
                                RingtonePlayService.pausePlayback(RingtonePlayService.this);
                                break;
                            case -1156833273:
                                if (action.equals("action.ringtone.next")) {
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
                                    Intrinsics.checkExpressionValueIsNotNull(paramCategory, "intent.getStringExtra(RINGTONE_CATEGORY)");
                                    RingtonePlayService.setCategory(RingtonePlayService.this, paramCategory);
                                    AudioFocusManager.INSTANCE.abandonFocus();
                                    int focusResult = AudioFocusManager.INSTANCE.requestFocus((Context) RingtonePlayService.this, (ResultCallback) (new ResultCallback() {
                                        public void onSuccess() {
                                        }
                    
                                        public void onFailure() {
                                            RingtonePlayService.pausePlayback(RingtonePlayService.this);
                                            RingtonePlayService.this.sendBroadcast(new Intent("action.ringtone.play.other"));
                                        }
                                    }));
                                    // Play only when the focus request is granted, otherwise pause
                                    if (focusResult == 1) {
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
        
                                RingtonePlayService.resumePlayback(RingtonePlayService.this);
                        }
                    }
                }
            });
        }
        
        ReceiverFactory() {
            super(0);
        }
    }
}
