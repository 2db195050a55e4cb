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

import b.a.d.f;

import c.e_2;
import c.f.b.d_2;
import c.f.b.g;
import c.f.b.h;
import c.f_2;
import c.s;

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
        
        public PlaybackAccess(d_2 marker) {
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
    private final e_2 receiverLazy;
    private MediaPlayer mediaPlayer;
    private b.a.b.b_2 progressSubscription;
    
    public RingtonePlayService() {
        receiverLazy = f_2.a((c.f.a.a_2) new ReceiverFactory());
    }
    
    public IBinder onBind(Intent intent) {
        g.c(intent, "intent");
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
        if (!c.j.g.a((CharSequence) url)) {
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
                                    RingtonePlayService.this.progressSubscription = b.a.f_2.a(0L, 500L, TimeUnit.MILLISECONDS).b(b.a.i.a_2.b()).a((f) (new PositionUpdater(mp)));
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
            }
        
        }
    }
    
    private final BroadcastReceiver getReceiver() {
        return (BroadcastReceiver) this.receiverLazy.a();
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
            result = s.a;
        }
        return result;
    }
    
    private final s resumePlayer() {
        s result;
        try {
            MediaPlayer player = this.mediaPlayer;
            if (player != null) {
                player.start();
                result = s.a;
            } else {
                result = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = s.a;
        }
        return result;
    }
    
    private final void releasePlayer() {
        try {
            MediaPlayer player = this.mediaPlayer;
            if (player != null) {
                player.reset();
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        b.a.b.b_2 subscription = this.progressSubscription;
        if (subscription != null) {
            subscription.dispose();
        }
    
        this.progressSubscription = (b.a.b.b_2) null;
    }
    
    public static final String getCategory(RingtonePlayService service) {
        return service.category;
    }
    
    public static final void setMode(int value) {
        mode = value;
    }
    
    public static final b.a.b.b_2 getProgressSubscription(RingtonePlayService service) {
        return service.progressSubscription;
    }
    
    public static final void setProgressSubscription(RingtonePlayService service, b.a.b.b_2 subscription) {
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
    
    public static final s resumePlayback(RingtonePlayService service) {
        return service.resumePlayer();
    }
    
    final class ReceiverFactory extends h implements c.f.a.a_2 {
        public final Object a() {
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
                                    g.a(paramCategory, "intent.getStringExtra(RINGTONE_CATEGORY)");
                                    RingtonePlayService.setCategory(RingtonePlayService.this, paramCategory);
                                    AudioFocusManager.instance.abandonFocus();
                                    int focusResult = AudioFocusManager.instance.requestFocus((Context) RingtonePlayService.this, (ResultCallback) (new ResultCallback() {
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
