/*
 * Lets the user browse videos from one of several sources in a three-column grid and hand a chosen
 * one on to cropping, preview or sharing screens. onCreate builds the toolbar and grid, then
 * checks storage permission; once it is held, switchCategory loads the category from the "type"
 * extra, and menu items call it again later. Loading goes through scanDirectory, which reads each
 * file's metadata on the main thread, or through loadVideosFromMediaStore, which queries on a
 * single worker thread and posts the list back to handleMessage. Both fill the static videoList,
 * which showVideoGrid puts in the adapter and which item clicks read by adapter position, so it
 * must match what the grid shows.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrilio.jingcallshow.CallApplication;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.bean.SysVideoInfo;
import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.clipvideo.Constant;
import com.cyrilio.jingcallshow.clipvideo.record.VideoCropActivity;
import com.cyrilio.jingcallshow.clipvideo.utils.FileUtils;
import com.cyrilio.jingcallshow.util.DensityUtil;
import com.cyrilio.jingcallshow.view.adapter.VideosAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideosActivity extends BaseActivity implements Handler.Callback{


    private final static  String logTag = "VideosActivity";
    /**
     * Current category, also read at click time by the grid listener: -1 shows the folder scan
     * plus MediaStore videos, 0 only MediaStore, 2 the record folder, and any other value the
     * cache folder scan alone.
     */
    private int type;//0 本地，1抖音，2视频管理
    VideosAdapter adapter;
    /**
     * Static, so every instance of this activity shares it; each load for category 0 or above
     * replaces it, while for -1 the MediaStore rows are added to the scanned list.
     */
    public static List<SysVideoInfo> videoList;
    Toolbar toolbar;
    /**
     * Taken from the starting intent; compared with "wallpaper" and "share" for scanned cache
     * items and passed on as is to VideoCropActivity for the others.
     */
    private String action;
    private TextView titleView;
    private Handler handler;
    private ExecutorService executor;
    private String[] menuTitles;
    /**
     * Set while the cache folder is scanned so readVideoMetadata marks each entry as a DouYin
     * item; scanDirectory clears it when the scan ends, and the record folder scan never sets it.
     */
    private boolean douYinMode;
    private ProgressBar progressBar;
    RecyclerView recyclerView;
    private final String riseFileName = "RISE.mp3";
    private final String rbbFileName = "RBB.mp4";
    private String risePath = Constant.PIC_FILE + File.separator + riseFileName;
    /**
     * Starts as the path of the bundled RBB.mp4 in Constant.PIC_FILE; openVideo replaces it with
     * the copy of each local video it opens.
     */
    private String currentVideoPath = Constant.PIC_FILE + File.separator + rbbFileName;



    private void loadFolder(String path){
        scanDirectory(path);
    }

    private void loadRecordFolder(String path){
        scanDirectory(path);
    }
    /**
     *切换显示类型
     */
    private void switchCategory(int position){
        // -1 has no entry in menuTitles and gets the default title; any other position must be a
        // valid index into R.array.videos_menu.
        if (position == -1){
            titleView.setText(getResources().getString(R.string.activity_videos_default_toolbar_title));
        }else {
            titleView.setText(menuTitles[position]);
        }
        type = position;
        // Empties the grid at once so the old category is not shown while the new one loads.
        adapter.replaceData(Collections.<SysVideoInfo>emptyList());
        // -1 and the final fallthrough scan the same cache folder; -1 then goes on to MediaStore
        // inside scanDirectory because its type is not above 0.
        if (position == -1){
            douYinMode = true;
            loadFolder(Environment.getExternalStorageDirectory() + "/Android/data/com.ss.android.ugc.aweme/cache/cache");
            return;
        }else if (position == 0){
            loadVideosFromMediaStore();
            return;
        }else if (position == 2){
            loadRecordFolder(Constant.RECORD_VIDEO_PATH);
            return;
        }
            //抖音视频
            douYinMode = true;
            loadFolder(Environment.getExternalStorageDirectory() + "/Android/data/com.ss.android.ugc.aweme/cache/cache");
    }


    /**
     *  加载指定目录下的文件，如 抖音CacheFile
     */
    private void scanDirectory(String path) {
        // Without mounted storage nothing is loaded and the grid stays empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this,"暂无外部存储",Toast.LENGTH_SHORT).show();
            return;
        }

        // Every scan starts from an empty list. For type -1 loadVideosFromMediaStore then appends
        // the MediaStore videos to the scanned cache files, so they end up in one list.
        videoList = new ArrayList<>();

        File file = new File(path);

        // Only a directory whose length() is positive is listed; a missing path or a plain file
        // gives an empty scan.
        if (file.isDirectory() && file.length() > 0){
            File[] files = file.listFiles();
            // null when the folder cannot be listed, e.g. another app's data folder.
            for (File f : files == null ? new File[0] : files) {
                // Files that are not readable media or lack a duration are dropped inside
                // readVideoMetadata, so the list can be shorter than the folder.
                readVideoMetadata(f.getAbsolutePath());
            }
        }

        if (douYinMode){
            douYinMode = false;
        }

        // Above 0 the scan is the whole result and is shown now; otherwise the grid waits for the
        // MediaStore message.
        if (type > 0){
            showVideoGrid();
        }else{
            loadVideosFromMediaStore();
        }


    }


    /**
     *  打开视频，进行裁剪
     */
    private void openVideo(int position) {
        File file;
        SysVideoInfo info;
        // Copies the bundled RBB.mp4 from assets into Constant.PIC_FILE when currentVideoPath
        // names no existing file; after a local video has been opened, the check is made against
        // that copy instead.
        if (!FileUtils.checkFileExits(currentVideoPath)){
            FileUtils.copyFileFromAssets(this,rbbFileName,Constant.PIC_FILE);
        }
        // position comes from the adapter, so videoList must still be the list the grid shows.
        info = videoList.get(position);
        //抖音视频
        if (info.isDouYin()){
            if (TextUtils.equals(action,"wallpaper")){
                VideoCropActivity.startThemePriviewActivity(this,info.getPath());
                return;
            }
            if (TextUtils.equals(action,"share")){
                VideoCropActivity.startShareActivity(this,info.getPath());
                return;
            }
            return;
        }

        //本地视频
        file = new File(info.getPath());
        // Local videos are worked on as a copy in Constant.PIC_FILE under the same name, e.g.
        // DCIM/a.mp4 becomes Constant.PIC_FILE/a.mp4; if a file of that name is already there it
        // is used without copying.
        String tempPath  = Constant.PIC_FILE + File.separator + file.getName();
        if (!FileUtils.checkFileExits(tempPath)){
                FileUtils.copyFile(info.getPath(), Constant.PIC_FILE,file.getName());
            }
        currentVideoPath = Constant.PIC_FILE + File.separator + file.getName();
        Intent intent = new Intent(this, VideoCropActivity.class);
        // VideoCropActivity gets the copy's path and the action through these extras.
        intent.putExtra("mCurrentVideoPath", currentVideoPath);
        intent.putExtra("action",action);
        startActivity(intent);
    }

    /**
     * Appends one SysVideoInfo built from the file's tags to videoList; id and size are 0, the
     * title doubles as display name, and the date tag takes the place MediaStore rows give
     * DATE_ADDED.
     */
    private void readVideoMetadata(String path) {
        Log.d(logTag, "path:" + path);
        android.media.MediaMetadataRetriever retr = null;
        try {
            retr = new android.media.MediaMetadataRetriever();
            retr.setDataSource(path);
            String title = retr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            Log.d(logTag, "title:" + title);
            String album = retr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            Log.d(logTag, "album:" + album);
            String mimeType = retr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            Log.d(logTag, "mime:" + mimeType);
            String artist = retr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            Log.d(logTag, "artist:" + artist);
            String duration = retr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Log.d(logTag, "duration:" + duration);
            String bitrate = retr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            Log.d(logTag, "bitrate:" + bitrate);
            String createdDate = retr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            Log.d(logTag, "date:" + createdDate);
            // Integer.parseInt throws when the duration tag is missing or not a number, so the
            // catch below skips such a file; a duration beyond Integer.MAX_VALUE milliseconds is
            // skipped the same way.
            long longTime = Integer.parseInt(duration);
            SysVideoInfo videoInfo = new SysVideoInfo(0,title,album,artist,title,mimeType,path,longTime,0,null,createdDate,null);
            if (douYinMode){
                videoInfo.setDouYin(true);
            }
            videoList.add(videoInfo);

        } catch (Exception ex) {
            // Any failure, from setDataSource on a non-media file to a bad duration, only logs and
            // drops this file so the scan goes on.
            ex.printStackTrace();
        } finally {
            // Runs whether or not the read worked, so a retriever is released for every file.
            if (retr != null) {
                // release() declares IOException from API 29 on.
                try {
                    retr.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showVideoGrid() {
        // Hides the progress bar if it is still showing.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE){
            progressBar.setVisibility(View.GONE);
        }

        // The listener set next reads videoList and type when an item is clicked, not at this
        // point.
        adapter.replaceData(videoList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Category 2 items open as a one-item theme list in ThemePreviewActivity; other
                // categories above 0 go to openVideo.
                if (type > 0){
                    if (type == 2){
                        ArrayList<VideoDataBean> datas = new ArrayList<>();
                        SysVideoInfo info = videoList.get(position);
                        // The draft is wrapped with the clicked item's title, video path and
                        // thumbnail path; theme id and publisher id are both -1 and tags are
                        // empty.
                        VideoDataBean dataBean = new VideoDataBean();
                        VideoDataBean.PublisherBean publisherBean = new VideoDataBean.PublisherBean();
                        dataBean.setPublisher(publisherBean);
                        dataBean.setTags(Collections.emptyList());
                        datas.add(dataBean);
                        dataBean.setTheme_id(-1);
                        dataBean.setTitle(info.getTitle());
                        dataBean.setVideo(info.getPath());
                        dataBean.setJpeg(info.getThumbPath());
                        publisherBean.setId(-1);
                        publisherBean.setName("我的草稿");

                        VideoCropActivity.checkVideoCacheFile(VideosActivity.this,info.getPath());
                        ThemePreviewActivity.start(VideosActivity.this,0,datas);
                        return;
                    }
                    openVideo(position);
                }else if (TextUtils.equals("录制视频",videoList.get(position).getTitle())){
                    return;
                }else{
                    openVideo(position);
                }
            }
        });
    }


    /**
     * Shown when a permission was denied with no rationale to show; both buttons end this
     * activity, the positive one after opening this app's system settings page.
     */
    private void showPermissionDialog(String permssion){
        new AlertDialog.Builder(this)
                .setMessage("需要开启权限才能使用此功能")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            VideosActivity.this.finish();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    /**
     * 权限申请，主要是外部存储
     */
    private void requestStoragePermission(){
        // Below API 23 the array stays empty, so ensurePermissions has nothing to ask and loads
        // the category directly.
        String[] permissions = {};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };

        }
        ensurePermissions(permissions);

    }



    /**
     * 动态权限申请
     */
    protected void ensurePermissions(String[] permissions) {

        // Asks only for permissions not yet granted, under request code 1500 that
        // onRequestPermissionsResult checks; with nothing missing it loads the current type at
        // once.
        List<String> needPermissionList = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED) {
                    needPermissionList.add(permission);
                }
            }

        }

        if (needPermissionList.size() > 0 ){
            ActivityCompat.requestPermissions(this,needPermissionList.toArray(new String[needPermissionList.size()]),1500);
        }else{
            // On the first pass type is the intent's extra, so a missing extra loads category -1.
            switchCategory(type);
        }
    }

    /**
     * ContentProvider 加载视频
     */
    public void loadVideosFromMediaStore() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this,"暂无外部存储",Toast.LENGTH_SHORT).show();
            return;
        }
        // A negative type keeps the list scanDirectory just filled so MediaStore rows come after
        // the folder files; otherwise the list starts empty.
        if (type >= 0){
            videoList = new ArrayList<>();
        }
        // The query fills this list, not whatever list a later category switch puts in videoList.
        final List<SysVideoInfo> list = videoList;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The worker thread uses the application context rather than this activity.
                ContentResolver resolver = CallApplication.instance.getApplicationContext().getContentResolver();
                // All columns, sorted by TITLE, so the MediaStore part appears in title order.
                Cursor cursor = resolver.query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null, null, null,
                        MediaStore.Video.Media.TITLE);
                // With no cursor no message is sent and this load never reaches the grid.
                if(cursor == null){
                    return;
                }
                try {

                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                        String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                        String resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                        String dataAdded = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                        String modifyTime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));

                        // Integer division drops videos under one second: 999 ms gives 0 and is
                        // skipped, 1500 ms gives 1 and is kept.
                        if (duration / 1000 <= 0)
                            continue;
                        SysVideoInfo info = new SysVideoInfo(id,title,album,artist,displayName,mimeType,path,duration,size,resolution,dataAdded,modifyTime);
                        list.add(info);
                    }
                    // The list itself travels as msg.obj so handleMessage can compare it with
                    // videoList by identity.
                    handler.obtainMessage(1, list).sendToTarget();
                } catch (Exception e) {
                    // A failure mid-query sends no message, so rows read before it are not shown.
                    e.printStackTrace();
                }finally {
                    // The cursor is closed in every case once it was obtained.
                    cursor.close();
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 1, "MediaStore load finished", is handled. Anything else is left to the
        // default handling. A list for a category left since then is not shown.
        switch (msg.what){
            case 1:
                if (msg.obj == videoList){
                    showVideoGrid();
                }
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // Default -1 when the extra is missing.
        type = getIntent().getIntExtra("type",-1);
        action = getIntent().getStringExtra("action");
        menuTitles = getResources().getStringArray(R.array.videos_menu);
        // Created on the main thread with this activity as callback, so handleMessage and
        // showVideoGrid run there; the single-thread executor runs MediaStore queries one at a
        // time, in order.
        handler = new Handler(this);
        executor = Executors.newSingleThreadExecutor();
        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.rv);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // titleView is set only when the support action bar exists, and switchCategory writes
            // to it.
            titleView = addTitleView(toolbar,getResources().getString(R.string.activity_videos_default_toolbar_title));
        }
        // Starts with its own empty list until showVideoGrid replaces the data.
        adapter = new VideosAdapter(R.layout.item_grid_video,new ArrayList<SysVideoInfo>());
        //分为3列
        GridLayoutManager manager = new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int spacing = DensityUtil.dpToPx(VideosActivity.this,8.0F);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
                // Position % 3 == 0 is the first of the 3 columns; it gets full spacing on the
                // left and half on the right, the others half on each side, e.g. with spacing 16
                // px the first column gets 16 and 8, the others 8 and 8; there is no vertical
                // offset.
                if (layoutParams.getViewLayoutPosition() % 3 == 0){
                    outRect.set(spacing,0,spacing/2,0);
                }else{
                    outRect.set(spacing/2,0,spacing/2,0);
                }
            }
        });
        // Loading starts only after the permission check, here directly or later from
        // onRequestPermissionsResult.
        requestStoragePermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_videos, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu reaches categories -1, 0 and 1 only; 2 comes only from the "type" extra, and
        // switching here makes no new permission check.
        switch (item.getItemId()){
            case R.id.item_all_videos:
                switchCategory(-1);
                break;
            case R.id.item_local_videos:
                switchCategory(0);
                break;
            case R.id.item_douyin_videos:
                switchCategory(1);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Every item, handled or not, also goes to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1500){
            String settingPermssion = null;
            boolean granted = true;
            // Each denied permission clears granted; if no rationale should be shown for it, it is
            // kept as settingPermssion, the last such one winning.
            for (int i = 0;i < grantResults.length;i++){
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                //一次性勾选 不再提醒
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[i])){
                        settingPermssion = permissions[i];
                    }
                    granted = false;
                }
            }
            // A denial with no rationale opens the settings dialog; a full grant re-runs the
            // check, which now finds nothing missing and loads the category; any other denial only
            // shows a toast and loads nothing.
            if (!TextUtils.isEmpty(settingPermssion)){
                showPermissionDialog(settingPermssion);
            }else if (granted){
                //允许权限
                requestStoragePermission();
            }else{
                //权限被拒绝
                Toast.makeText(this, "部分功能可能受限", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
