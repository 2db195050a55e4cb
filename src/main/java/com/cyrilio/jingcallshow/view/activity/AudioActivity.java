/*
 * Shows a music picker with one default entry, a bundled asset that is copied once into
 * Constant.PIC_FILE and then listed. Tapping an entry returns its path in the "url" extra with
 * RESULT_OK and closes the screen. onCreate creates the adapter with an empty list before
 * initAudioList fills it, so the adapter exists when data and the click listener are attached.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.bean.AudioInfoBean;
import com.cyrilio.jingcallshow.clipvideo.Constant;
import com.cyrilio.jingcallshow.clipvideo.utils.FileUtils;
import com.cyrilio.jingcallshow.view.adapter.AudioAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioActivity extends BaseActivity {

    RecyclerView recyclerView;
    Toolbar toolbar;
    List<AudioInfoBean> audioList;
    AudioAdapter adapter;

    private final String fileName = "RISE.mp3";
    /**
     * Built from the same folder and name that initAudioList passes to the asset copy, so the
     * listed path points at the copied file.
     */
    private String filePath = Constant.PIC_FILE + File.separator + fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.rv);
        setSupportActionBar(toolbar);
        // The action bar exists only because the toolbar was installed just above; the null check
        // guards themes where it is absent.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("选择音乐");
        }

        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);

        adapter = new AudioAdapter(R.layout.item_list_audio, new ArrayList<>());

        recyclerView.setAdapter(adapter);

        initAudioList();
    }

    private void initAudioList() {
        audioList = new ArrayList<>();

        // Copies only when the file is missing, so later launches reuse the copy; the entry below
        // is listed with this path even if the copy did not happen.
        if (!FileUtils.checkFileExits(filePath)) {
            FileUtils.copyFileFromAssets(this, fileName, Constant.PIC_FILE);
        }
        AudioInfoBean audioInfoBean = new AudioInfoBean();
        audioInfoBean.setName("默认");
        audioInfoBean.setPath(filePath);
        audioInfoBean.setSinger("默认");
        audioList.add(audioInfoBean);
        // The adapter is shown the entries of audioList, so a click position is also an index into
        // audioList.
        adapter.replaceData(audioList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // With a single entry, position 0 is the only one, the default track.
                AudioInfoBean audioInfoBean = audioList.get(position);
                Intent data = new Intent();
                data.putExtra("url",audioInfoBean.getPath());
                // The caller reads the chosen file's path from the "url" extra of this result.
                setResult(RESULT_OK, data);
                finish();
            }
        });

    }
}
