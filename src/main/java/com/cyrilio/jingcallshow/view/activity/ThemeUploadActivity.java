/*
 * Collects a description and one tag for a local video, then uploads them with the video's network
 * url. start packs the file path and url into the launching intent. onCreate reads them back,
 * shows the file through Glide as a preview, fills a five-column grid from the upload_tags string
 * array and then wires the listeners. The tag adapter keeps the chosen grid position, and on
 * submit that position indexes the same string array again, so the adapter's list and the array
 * must stay in the same order. The upload runs on an io thread, and its result is handled on the
 * main thread.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.api.ThemeApi;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.view.adapter.UploadTagAdapter;

import java.io.File;
import java.util.Arrays;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

public class ThemeUploadActivity extends BaseActivity {

    private ImageView previewImage;
    private ImageView backButton;
    private EditText descriptionInput;
    private Button submitButton;
    private RecyclerView tagsRecycler;
    private UploadTagAdapter tagAdapter;

    /**
     * Local video path read from the intent in onCreate; it is both the Glide preview source and
     * the file that submit uploads.
     */
    private String filePath;
    /**
     * Network url from the intent, passed unchanged to uploadTheme alongside the file.
     */
    private String networkUrl;

    /**
     * The two extra keys here must match the ones onCreate reads; a null path or url is stored as
     * given.
     */
    public static void start(Context context, String filePath, String url) {
        Intent intent = new Intent(context, ThemeUploadActivity.class);
        intent.putExtra("com.cyrilio.callshow.video_file_path", filePath);
        intent.putExtra("com.cyrilio.callshow.network_url", url);
        context.startActivity(intent);
    }

    private void initListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }//onClick
        });
        // Tapping a tag only records the position in the adapter; submit reads it back later.
        tagAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                tagAdapter.setSelectedPosition(position);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String descriptionText = descriptionInput.getText().toString();
                int selected = tagAdapter.getSelectedPosition();
                // An empty description stops submission before any request is made; the tag
                // position is not checked here.
                if(TextUtils.isEmpty(descriptionText)){
                    Toast.makeText(ThemeUploadActivity.this, "标签描述不可为空喔~", Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                // The position is mapped back to text through the same array the adapter was built
                // from, so position 2 yields the third upload_tags entry.
                String tag = getResources().getStringArray(R.array.upload_tags)[selected];
                ThemeApi.getInstance()
                        .uploadTheme(ThemeUploadActivity.this, new File(filePath), descriptionText, tag, networkUrl)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ResponseBody>() {
                            @Override
                            public void accept(ResponseBody body) {
                                // The body's content is never read, so it is closed at once; then
                                // a toast shows and the screen finishes.
                                body.close();
                                Toast.makeText(ThemeUploadActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // On failure the screen stays open with its input intact, so
                                // submit can be tapped again.
                                Toast.makeText(ThemeUploadActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        });
            }//onClick
        });
    }//initListeners

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_upload);

        backButton = findViewById(R.id.upload_back);
        previewImage = findViewById(R.id.upload_preview);
        descriptionInput = findViewById(R.id.upload_description);
        tagsRecycler = findViewById(R.id.category_tags);
        submitButton = findViewById(R.id.ensure_upload);

        String[] tagStrings = getResources().getStringArray(R.array.upload_tags);
        tagAdapter = new UploadTagAdapter(Arrays.asList(tagStrings));
        // Five tags per row, with rows running top to bottom.
        tagsRecycler.setLayoutManager(new GridLayoutManager(this, 5, GridLayoutManager
                .VERTICAL, false));
        tagsRecycler.setAdapter(tagAdapter);

        // Read after the adapter is set up but before the Glide load and initListeners, which both
        // use these values.
        filePath = getIntent().getStringExtra("com.cyrilio.callshow.video_file_path");
        networkUrl = getIntent().getStringExtra("com.cyrilio.callshow.network_url");

        // 显示预览图片
        Glide.with(this).load(filePath).into(previewImage);

        initListeners();
    }//onCreate

}//ThemeUploadActivity
