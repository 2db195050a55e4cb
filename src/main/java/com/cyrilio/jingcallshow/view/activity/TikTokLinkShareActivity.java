/*
 * Takes a short-video share link, resolves it through the server to a video url, and makes sure
 * that video is on disk before opening the preview screen. onCreate registers with EventBus, fills
 * the input from the clipboard when the clipboard holds a matching link, and then empties the
 * clipboard. Submit calls analyzeLink, and the reply yields analysisBean, videoUrl and the local
 * videoPath. If the file already exists, the preview opens at once. Otherwise a download is
 * enqueued, or deferred until netStateChange sees a usable network, and downNoMarkerFinish opens
 * the preview when that download ends.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyrilio.cryption.CryptionJNI;
import com.cyrilio.jingcallshow.CallApplication;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.api.ThemeApi;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.bean.TikTokAnalysisBean;
import com.cyrilio.jingcallshow.event.DownloadFinishEvent;
import com.cyrilio.jingcallshow.event.NetworkChangeEvent;
import com.cyrilio.jingcallshow.event.RefreshEvent;
import com.cyrilio.jingcallshow.util.AnalysisStore;
import com.cyrilio.jingcallshow.util.DialogUtils;
import com.cyrilio.jingcallshow.util.DownloadUtils;
import com.cyrilio.jingcallshow.util.KeyboardUtil;
import com.cyrilio.jingcallshow.util.NetworkUtil;

import java.io.File;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TikTokLinkShareActivity extends BaseActivity {

    private ImageView backButton;
    private ImageView clearButton;
    private EditText  linkInput;
    private TextView  submitButton;
    private FrameLayout uploadingView;
    private TextView copyTutorial;

    /**
     * True from submit until the preview opens or analysis fails; while it is true, onKeyDown
     * swallows the back key.
     */
    private boolean analyzing = false;
    /**
     * Last parsed analysis reply; openPreview saves it through AnalysisStore.
     */
    private TikTokAnalysisBean analysisBean;
    /**
     * Local file path of the analysed video. Download-finished
     * events are matched against it.
     */
    private String videoPath = "";
    /**
     * Remote video url from the last analysis; netStateChange enqueues it when a deferred download
     * resumes.
     */
    private String videoUrl = "";
    /**
     * Set while the analysed video's download waits for Wi-Fi or for mobile data to be allowed.
     */
    private boolean downloadDeferred = false;

    /**
     * A plain substring test, so a link embedded in longer pasted share text still passes, while
     * an https link does not match.
     */
    private boolean isDouyinLink(String link){
        return link.contains("http://v.douyin.com/");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tik_tok_link_share);

        EventBus.getDefault().register(this);

        backButton = findViewById(R.id.back);
        clearButton = findViewById(R.id.clear_link_content);
        linkInput = findViewById(R.id.link_content);
        submitButton = findViewById(R.id.submit_link);
        uploadingView = findViewById(R.id.uploading);
        copyTutorial = findViewById(R.id.copy_link_tutorial);

        // 如果有抖音链接，自动读取填充到输入框
        ClipboardManager  manager =  (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        // hasPrimaryClip guards against an empty clipboard; the clipboard is emptied even when its
        // text is not a matching link.
        if(manager != null && manager.hasPrimaryClip()){
            ClipData clipData = manager.getPrimaryClip();
            if(clipData != null && clipData.getItemCount() > 0) {
                // A clip item without text gives null here and is then skipped by the isEmpty
                // check.
                String url = clipData.getItemAt(0).getText() == null ? null : clipData.getItemAt(0).getText().toString();
                if(!TextUtils.isEmpty(url) && isDouyinLink(url)){
                    linkInput.setText(url);
                }
            }
            manager.setPrimaryClip(ClipData.newPlainText(null, ""));//清空粘贴板
        }

        initListeners();

    }//onCreate

    private void initListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkInput.setText("");
            }
        });
        copyTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TikTokLinkShareActivity.this, LinkShareCourseActivity.class));
            }//onClick
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(TikTokLinkShareActivity.this, v);
                String link = linkInput.getText().toString();
                if(TextUtils.isEmpty(link)){
                    Toast.makeText(TikTokLinkShareActivity.this, "请输入内容再提交", Toast.LENGTH_SHORT).show();
                }else if(isDouyinLink(link)) {
                    // Set before the request, so the back key stays blocked for the whole round
                    // trip.
                    analyzing = true;
                    uploadingView.setVisibility(View.VISIBLE);
                    ThemeApi
                            .getInstance()
                            .analyzeLink(TikTokLinkShareActivity.this, link)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new io.reactivex.functions.Consumer<ResponseBody>() {
                                @Override
                                public void accept(ResponseBody body) throws Exception {
                                        // The reply text goes through CryptionJNI.a, and Gson maps
                                        // the result to TikTokAnalysisBean.
                                        analysisBean = new Gson().fromJson(CryptionJNI.a(body.string()),
                                                TikTokAnalysisBean.class);
                                    videoUrl = analysisBean.getVideo();
                                    // The local path is derived from the url, so a video
                                    // downloaded before is found again without a new download.
                                    videoPath = DownloadUtils.getVideoPathByUrl(TikTokLinkShareActivity.this, videoUrl);
                                    if (new File(videoPath).exists()) {
                                        openPreview();
                                    } else {
                                        // The download starts at once on network type 1 or when
                                        // mobile data is allowed. Otherwise the hint dialog is
                                        // shown and downloadDeferred is set, while analyzing stays
                                        // true and the progress view stays visible.
                                        if (NetworkUtil.getNetworkType(TikTokLinkShareActivity.this) == 1 || CallApplication.allowMobileNetwork) {
                                            DownloadUtils.enqueueVideoDownload(TikTokLinkShareActivity.this, videoUrl);
                                        }else{
                                            downloadDeferred = true;
                                            DialogUtils.showPlayHintDialog(TikTokLinkShareActivity.this);
                                        }
                                    }
                                }
                            }, new io.reactivex.functions.Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    Log.e("TikTokLinkShareActivity", "accept: ", throwable);
                                    // Failure resets the busy state so the back key works again;
                                    // no message is shown to the user.
                                    analyzing = false;
                                    uploadingView.setVisibility(View.GONE);
                                }
                            });
                }else {
                    Toast.makeText(TikTokLinkShareActivity.this, "输入的链接有误，请检查", Toast.LENGTH_SHORT).show();
                }
            }//onClick
        });
    }//initListeners

    /**
     * Clears the busy state, opens the preview for videoPath, stores the analysis, posts
     * RefreshEvent for other subscribers, empties the input and finishes this screen.
     */
    private void openPreview(){
        analyzing = false;
        uploadingView.setVisibility(View.GONE);
        TikTokPreviewActivity.start(TikTokLinkShareActivity.this, videoPath);
        AnalysisStore.save(TikTokLinkShareActivity.this, analysisBean);
        EventBus.getDefault().post(new RefreshEvent());
        linkInput.setText("");
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downNoMarkerFinish(DownloadFinishEvent event){
        // The event URL is compared with the local path in videoPath, so only the download for the
        // current analysis opens the preview.
        if(TextUtils.equals(event.getUrl(), videoPath)){
            openPreview();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netStateChange(NetworkChangeEvent event){
        // This runs on every network change. Only a download put off by the hint dialog is
        // enqueued, once, when Wi-Fi comes or mobile data has been allowed.
        if (downloadDeferred && (event.getNetworkType() == 1 || CallApplication.allowMobileNetwork)) {
            downloadDeferred = false;
            DialogUtils.dismissPlayHintDialog();
            DownloadUtils.enqueueVideoDownload(this, videoUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while analyzing; other keys, and back at any other time, take the
        // normal path.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (analyzing) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}//TikTokLinkShareActivity
