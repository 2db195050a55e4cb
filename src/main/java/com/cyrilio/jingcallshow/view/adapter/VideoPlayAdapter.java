/*
 * Binds each video item in a scrolling list. It loads the cover into the player and shows tags,
 * author, like state and a label for the selected theme, then wires buttons for call-screen
 * theming (default or per contact), live wallpaper, sharing and liking. Two adapter-wide flags,
 * expanded and muted, are shared by all rows: toggling one on a row updates that row in place and
 * calls notifyItemChanged on every other row, so convert reapplies it. Setting the default theme
 * runs from a set button through showSelectPopup into applyTheme, which records the choice under
 * the "selected_url" key that each bind compares against.
 */
package com.cyrilio.jingcallshow.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.android.flexbox.FlexboxLayout;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.api.ThemeApi;
import com.cyrilio.jingcallshow.bean.ThemeData;
import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.dao.CallShowPrefs;
import com.cyrilio.jingcallshow.dao.SharedPrefsHelper;
import com.cyrilio.jingcallshow.event.ThemeLikeEvent;
import com.cyrilio.jingcallshow.service.LiveWallpaperService;
import com.cyrilio.jingcallshow.util.AudioMuter;
import com.cyrilio.jingcallshow.util.CollectionUtils;
import com.cyrilio.jingcallshow.util.DensityUtil;
import com.cyrilio.jingcallshow.util.DialogUtils;
import com.cyrilio.jingcallshow.util.DownloadUtils;
import com.cyrilio.jingcallshow.util.FileCopier;
import com.cyrilio.jingcallshow.util.PermissionHelper;
import com.cyrilio.jingcallshow.util.RingtoneInstaller;
import com.cyrilio.jingcallshow.view.RingtoneSetPopup;
import com.cyrilio.jingcallshow.view.ThemeSetPopup;
import com.cyrilio.jingcallshow.view.WallpaperSetPopup;
import com.cyrilio.jingcallshow.view.activity.ContactsActivity;
import com.cyrilio.jingcallshow.view.activity.HotThemeSearchActivity;
import com.cyrilio.jingcallshow.view.activity.TagSearchResultActivity;
import com.cyrilio.jingcallshow.view.activity.ThemeAuthorDetailActivity;
import com.cyrilio.jingcallshow.view.widget.CustomVideoPlayer;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

/**
 * Each row is inflated from recycler_video_item; mContext and mData come from BaseQuickAdapter,
 * and mContext is later cast to Activity.
 */
public class VideoPlayAdapter extends BaseQuickAdapter<VideoDataBean, BaseViewHolder> {
    /**
     * Stays null until setPositionClickListener is called; header taps check for null before using
     * it.
     */
    private PositionClickListener positionClickListener;
    /**
     * One value for the whole list, not per row: each bind shows the full page when true and the
     * small page when false.
     */
    private boolean expanded;
    /**
     * Also list-wide: it picks the volume icon at bind time and is pushed to AudioMuter after a
     * tap and after each completed playback.
     */
    private boolean muted;

    /**
     * Static, so all adapter instances share it; the no-argument Handler posts to the Looper of
     * the thread that first initializes this class.
     */
    private static final Handler handler = new Handler();

    public VideoPlayAdapter() {
        this(null);
    }

    public VideoPlayAdapter(List<VideoDataBean> data) {
        super(R.layout.recycler_video_item, data);
    }

    /**
     * Offers replace or keep for the ringtone, then hands off to applyTheme; textView, when given,
     * is switched to the selected label before the theme is applied.
     */
    private void showSelectPopup(View view, TextView textView, VideoDataBean videoDataBean) {
        // Read once when the popup is built, so both callbacks compare against this value rather
        // than one saved later.
        String selectedUrl = SharedPrefsHelper.getString(mContext, "selected_url");
        RingtoneSetPopup ringtoneSetPopup = new RingtoneSetPopup(mContext);
        ringtoneSetPopup.setListener(new RingtoneSetPopup.RingtoneSetListener() {
            @Override
            public void onReplace() {
                // Choosing the already selected video only shows the confirmation dialog and
                // writes nothing.
                if (TextUtils.equals(videoDataBean.getVideo(), selectedUrl)) {
                    DialogUtils.showSetOkDialog(mContext);
                } else {
                    // applyTheme closes this dialog itself if the video file is missing or the
                    // audio copy fails.
                    DialogUtils.showProgressDialog(mContext);
                    // Null when the call comes from the set_call_show popup, which has no button
                    // label to update.
                    if (textView != null) {
                        textView.setText(mContext.getResources().getString(R.string.set_as_selected));
                    }
                    applyTheme(videoDataBean, false);
                }
            }

            @Override
            public void onKeep() {
                // Same check as onReplace, but no progress dialog is shown here.
                if (TextUtils.equals(videoDataBean.getVideo(), selectedUrl)) {
                    DialogUtils.showSetOkDialog(mContext);
                } else {
                    if (textView != null) {
                        textView.setText(mContext.getResources().getString(R.string.set_as_selected));
                    }
                    // keep true makes applyTheme skip the audio step and the ringtone install.
                    applyTheme(videoDataBean, true);
                }
            }
        });
        ringtoneSetPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Does nothing unless the permission check passes; otherwise it starts the contacts screen
     * with a Theme built from this item.
     */
    private void openContacts(VideoDataBean videoDataBean) {
        if (!PermissionHelper.ensurePermissions(mContext)) {
            return;
        }
        // Only the video URL and title are carried to the contacts screen.
        ThemeData.Theme theme = new ThemeData.Theme();
        theme.setVideo(videoDataBean.getVideo());
        theme.setTitle(videoDataBean.getTitle());
        Intent intent = new Intent(mContext, ContactsActivity.class);
        intent.putExtra("theme", theme);
        mContext.startActivity(intent);
    }

    /**
     * Requires the video to be downloaded already at the path derived from its URL; otherwise it
     * closes the progress dialog and returns with no other effect. With keep false, an audio file of
     * zero length counts as missing.
     */
    private void applyTheme(VideoDataBean videoDataBean, boolean keep) {
        // Both paths come from the video URL, so the same URL always maps to the same pair of
        // files.
        String videoFilePath = DownloadUtils.getVideoPathByUrl(mContext, videoDataBean.getVideo());
        String audioFilePath = DownloadUtils.getAudioPath(mContext, videoDataBean.getVideo());
        if (!new File(videoFilePath).exists()) {
            DialogUtils.dismissProgressDialog();
            return;
        }
        if (!keep) {
            File audioFile = new File(audioFilePath);
            // The audio file is produced from the video first, then this method runs again
            if (!audioFile.exists() || audioFile.length() <= 0) {
                // The retry keeps the same keep flag; after a successful copy the second pass
                // finds the audio file and goes on to install the ringtone.
                FileCopier.copy(videoFilePath, audioFilePath, new FileCopier.CopyListener() {
                    @Override
                    public void onSuccess() {
                        applyTheme(videoDataBean, keep);
                    }

                    @Override
                    public void onFailure() {
                        DialogUtils.dismissProgressDialog();
                    }
                });
                return;
            }
            RingtoneInstaller.INSTANCE.setAsRingtone(mContext, 1, audioFilePath, videoDataBean.getTitle());
        }

        ThemeData.Theme theme = new ThemeData.Theme();
        theme.setTitle(videoDataBean.getTitle());
        theme.setVideo(videoDataBean.getVideo());
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showSetOkDialog(mContext);
            }
        });
        // convert, showSelectPopup and the set_call_show handler read "selected_url" back to tell
        // whether this item is the current theme.
        SharedPrefsHelper.putString(mContext, "selected_url", videoDataBean.getVideo());
        SharedPrefsHelper.putString(mContext, "selected_bean", new Gson().toJson(theme));

    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final VideoDataBean videoDataBean) {
        CustomVideoPlayer videoPlayer = baseViewHolder.getView(R.id.mp_video);

        // The cover goes into the player's thumbnail, and Glide caches it on disk.
        Glide.with(mContext).load(videoDataBean.getJpeg())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(videoPlayer.thumbImageView);

        ConstraintLayout fullModePage = baseViewHolder.getView(R.id.full_mode_page);
        ConstraintLayout smallModePage = baseViewHolder.getView(R.id.small_mode_page);
        ImageView muteController = baseViewHolder.getView(R.id.mute_controller);
        ImageView likeView = baseViewHolder.getView(R.id.like_theme);
        FlexboxLayout tagView = baseViewHolder.getView(R.id.video_theme_tags);
        Button setDefaultButton = baseViewHolder.getView(R.id.call_set_default_button);
        View setSomeone = baseViewHolder.getView(R.id.call_apply_someone_button);
        View callAnswer = baseViewHolder.getView(R.id.call_show_answer);

        // The answer animation restarts each time the row is bound.
        callAnswer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.show_call_answer));

        if (videoDataBean.getTags() != null) {
            // Clearing first keeps a rebound row from stacking new tags on the ones it already
            // held.
            tagView.removeAllViews();
            for (VideoDataBean.TagBean tag : videoDataBean.getTags()) {
                // Tapping a tag opens the tag search for its plain name, without the added "#".
                View tagItem = HotThemeSearchActivity.createTagView(mContext, "#" + tag.getName(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TagSearchResultActivity.start(mContext, tag.getName());
                    }
                }, false, 10, 4);
                tagView.addView(tagItem);
            }
        }

        // Each row applies the shared flags here, which is what the notifyItemChanged loops below
        // depend on.
        fullModePage.setVisibility(expanded ? View.VISIBLE : View.GONE);
        smallModePage.setVisibility(expanded ? View.GONE : View.VISIBLE);
        muteController.setImageResource(muted ? R.drawable.ic_without_volume : R.drawable.ic_with_volume);

        CircleImageView authorView = baseViewHolder.getView(R.id.author_avatar);
        baseViewHolder.setText(R.id.video_theme_title, videoDataBean.getTitle());
        // Without a publisher the avatar and like button are made INVISIBLE, not GONE, so the
        // layout keeps their space.
        if (videoDataBean.getPublisher() != null) {
            authorView.setVisibility(View.VISIBLE);
            likeView.setVisibility(View.VISIBLE);
            // The like icon shows local collection state keyed by theme id, not a server value.
            likeView.setImageResource(CollectionUtils.isCollected(videoDataBean.getTheme_id()) ? R.drawable.ic_like_on : R.drawable.ic_like_off);
            baseViewHolder.setText(R.id.video_theme_author, "来自\t\t" + videoDataBean.getPublisher().getName());
            Glide.with(mContext).load(videoDataBean.getPublisher().getAvatar()).into(authorView);
            authorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThemeAuthorDetailActivity.start(mContext, videoDataBean.getPublisher());
                }
            });
        } else {
            authorView.setVisibility(View.INVISIBLE);
            likeView.setVisibility(View.INVISIBLE);
        }

        // Once playback completes, the shared mute flag is pushed to AudioMuter again 50 ms later.
        videoPlayer.setOnCompletionListener(new CustomVideoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AudioMuter.setMuted(muted);
                    }
                }, 50);
            }
        });


        baseViewHolder.getView(R.id.set_call_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every path after this point requires the permission check to pass first.
                if (!PermissionHelper.ensurePermissions(mContext)) {
                    return;
                }

                // Read on each tap, so the popup label and the onSetDefault check use the choice
                // current at that moment.
                String selectedUrl = SharedPrefsHelper.getString(mContext, "selected_url");
                ThemeSetPopup setPopup = new ThemeSetPopup(mContext);
                if (TextUtils.equals(videoDataBean.getVideo(), selectedUrl)) {
                    setPopup.setDefaultText(mContext.getResources().getString(R.string.set_as_selected));
                }
                setPopup.setListener(new ThemeSetPopup.ThemeSetListener() {
                    @Override
                    public void onSetDefault() {
                        // The item is already the default, so the popup action does nothing.
                        if (TextUtils.equals(videoDataBean.getVideo(), selectedUrl)) {
                            return;
                        }
                        // Passes null because this popup has no button whose text should change.
                        showSelectPopup(v, null, videoDataBean);
                    }

                    @Override
                    public void onSetForSomeone() {
                        openContacts(videoDataBean);
                    }
                });
                setPopup.showAsDropDown(v, -DensityUtil.dpToPx(mContext, 80f), -DensityUtil.dpToPx(mContext, 105f));
            }
        });

        // Set on every bind because a recycled row may still show the label of a different item.
        String selectedUrl = SharedPrefsHelper.getString(mContext, "selected_url");
        if (TextUtils.equals(videoDataBean.getVideo(), selectedUrl)) {
            setDefaultButton.setText(mContext.getResources().getString(R.string.set_as_selected));
        } else {
            setDefaultButton.setText(mContext.getResources().getString(R.string.video_set_default));
        }
        setDefaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the other set actions; openContacts checks again, so that path
                // checks twice.
                if (!PermissionHelper.ensurePermissions(mContext)) {
                    return;
                }
                showSelectPopup(v, setDefaultButton, videoDataBean);
            }
        });
        setSomeone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionHelper.ensurePermissions(mContext)) {
                    return;
                }
                openContacts(videoDataBean);
            }
        });

        // The wallpaper path comes from DownloadUtils.getVideoPath for the bean; nothing here
        // checks that the file exists.
        baseViewHolder.getView(R.id.set_wallpaper_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperSetPopup setPopup = new WallpaperSetPopup(mContext);
                setPopup.showAsDropDown(v, -DensityUtil.dpToPx(mContext, 105f), -DensityUtil.dpToPx(mContext, 110f));
                setPopup.setListener(new WallpaperSetPopup.WallpaperSetListener() {
                    @Override
                    public void onSetWithVolume() {
                        CallShowPrefs.setWallpaperFilePath(mContext, DownloadUtils.getVideoPath(mContext, videoDataBean));
                        // The with-volume choice passes false and the without-volume choice passes
                        // true.
                        LiveWallpaperService.setLiveWallpaper(mContext, false);

                    }

                    @Override
                    public void onSetWithoutVolume() {
                        CallShowPrefs.setWallpaperFilePath(mContext, DownloadUtils.getVideoPath(mContext, videoDataBean));
                        LiveWallpaperService.setLiveWallpaper(mContext, true);
                    }
                });
            }
        });

        // Sends plain text through the system chooser; the subject and text are built from the
        // title, and the text adds the item's share id.
        baseViewHolder.getView(R.id.video_share_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "赶紧来围观，超有趣的动态壁纸#" + videoDataBean.getTitle());
                intent.putExtra(Intent.EXTRA_TEXT, "赶紧来围观，超有趣的动态壁纸#" + videoDataBean.getTitle() + "\t\thttp://theme-share.example/share/" + videoDataBean.getShare_id());
                Intent chooser = Intent.createChooser(intent, "分享");
                mContext.startActivity(chooser);
            }
        });

        likeView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                // The user counts as logged in when the stored access token is non-empty, and that
                // picks the account or guest endpoint.
                boolean isLogin = !TextUtils.isEmpty(CallShowPrefs.getAccessToken(mContext));
                Observable<ResponseBody> observable;
                Consumer<ResponseBody> consumer;
                Consumer<Throwable> throwableFun;
                // Local state and the icon flip at once, before any request; the server reply is
                // only logged, so a failed call leaves the local change in place.
                if (CollectionUtils.isCollected(videoDataBean.getTheme_id())) {
                    CollectionUtils.removeCollected(videoDataBean.getTheme_id());
                    likeView.setImageResource(R.drawable.ic_like_off);
                    if (isLogin) {
                        // The request runs on the IO scheduler and its result is delivered on the
                        // main thread.
                        observable = ThemeApi.getInstance().unlikeTheme(mContext, videoDataBean.getTheme_id())
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                        consumer = new Consumer<ResponseBody>() {
                            @Override
                            public void accept(ResponseBody responseBodyResponseBaseV2) throws Exception {
                                Log.e(TAG, "accept: " + responseBodyResponseBaseV2.string());
                            }
                        };
                        throwableFun = new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e(TAG, "accept: ", throwable);
                            }
                        };
                    } else {
                        observable = ThemeApi.getInstance().unlikeThemeAsGuest(videoDataBean.getTheme_id())
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                        consumer = new Consumer<ResponseBody>() {
                            @Override
                            public void accept(ResponseBody responseBodyResponseBaseV2) throws Exception {
                                Log.e(TAG, "accept: " + responseBodyResponseBaseV2.string());
                            }
                        };
                        throwableFun = new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e(TAG, "accept: ", throwable);
                            }
                        };
                    }
                } else {
                    CollectionUtils.saveCollected(mContext, videoDataBean);
                    likeView.setImageResource(R.drawable.ic_like_on);
                    if (isLogin) {
                        observable = ThemeApi.getInstance().likeTheme(mContext, videoDataBean.getTheme_id())
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                        consumer = new Consumer<ResponseBody>() {
                            @Override
                            public void accept(ResponseBody responseBodyResponseBaseV2) throws Exception {
                                Log.e(TAG, "accept: " + responseBodyResponseBaseV2.string());
                            }
                        };
                        throwableFun = new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e(TAG, "accept: ", throwable);
                            }
                        };
                    } else {
                        observable = ThemeApi.getInstance().likeThemeAsGuest(videoDataBean.getTheme_id())
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                        consumer = new Consumer<ResponseBody>() {
                            @Override
                            public void accept(ResponseBody responseBodyResponseBaseV2) throws Exception {
                                Log.e(TAG, "accept: " + responseBodyResponseBaseV2.string());
                            }
                        };
                        throwableFun = new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e(TAG, "accept: ", throwable);
                            }
                        };
                    }
                }
                // The returned Disposable is dropped, which is what the CheckResult suppression
                // covers, so the request runs to the end even if the row is recycled.
                observable.subscribe(consumer, throwableFun);
                // Posted on every tap, right away, without waiting for the request to finish.
                EventBus.getDefault().post(new ThemeLikeEvent());
            }
        });

        // Header tap: reports this row first, then flips the list-wide expanded flag.
        baseViewHolder.getView(R.id.top_mess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (positionClickListener != null) {
                    // The listener gets this row's layout position and view before expanded
                    // changes, so isExpanded still returns the old value inside it.
                    positionClickListener.onPositionClick(baseViewHolder.getLayoutPosition(), baseViewHolder.itemView);
                }
                expanded = !expanded;
                fullModePage.setVisibility(expanded ? View.VISIBLE : View.GONE);
                smallModePage.setVisibility(expanded ? View.GONE : View.VISIBLE);

                // This row was already updated in place above, so only the other rows are rebound
                // with the new flag.
                for (int i = 0; i < mData.size(); i++) {
                    if (i != baseViewHolder.getLayoutPosition()) {
                        notifyItemChanged(i);
                    }
                }
                // Sets only the selected label; a row showing it for an item no longer selected
                // keeps that text until its next bind.
                String selectedUrl = SharedPrefsHelper.getString(mContext, "selected_url");
                if (TextUtils.equals(videoDataBean.getVideo(), selectedUrl)) {
                    setDefaultButton.setText(mContext.getResources().getString(R.string.set_as_selected));
                }
            }
        });

        muteController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muted = !muted;
                // The icon changes at once, while the mute call waits 100 ms on the shared
                // handler.
                muteController.setImageResource(muted ? R.drawable.ic_without_volume : R.drawable.ic_with_volume);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AudioMuter.setMuted(muted);
                    }
                }, 100);
                // Other rows rebind so their icons match the shared flag.
                for (int i = 0; i < mData.size(); i++) {
                    if (i != baseViewHolder.getLayoutPosition()) {
                        notifyItemChanged(i);
                    }
                }
            }
        });

    }

    public void setPositionClickListener(PositionClickListener positionClickListener) {
        this.positionClickListener = positionClickListener;
    }

    /**
     * Lets callers read the list-wide flags without binding a row.
     */
    public boolean isExpanded() {
        return expanded;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Receives the layout position and item view of a tapped header.
     */
    public interface PositionClickListener {
        void onPositionClick(int position, View view);
    }

}
