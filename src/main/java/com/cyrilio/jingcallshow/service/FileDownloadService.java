/*
 * A started service that, while alive, receives DownloadManager's completion broadcasts, looks up
 * each finished download and acts on the file by its folder and name. A finished video file is
 * renamed to drop "_temp" and announced on EventBus; a ringtone's id is cut from its name and
 * posted on RxEventBus. Downloads that end while the service is not running are not handled here.
 */
package com.cyrilio.jingcallshow.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import com.cyrilio.jingcallshow.bean.RingtoneDownloadSucceedEvent;
import com.cyrilio.jingcallshow.event.DownloadCompleteEvent;
import com.cyrilio.jingcallshow.event.DownloadFinishEvent;
import com.cyrilio.jingcallshow.util.RxEventBus;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Finishes the app's DownloadManager downloads: a video arrives as "videos/<md5>_temp" and is
 * renamed to "videos/<md5>"; a ringtone arrives as "ringtone/<title>_<id>.aac".
 */
public class FileDownloadService extends Service {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String localUri = null;
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
                // Only a row marked successful yields a path; a failed or unknown download leaves
                // localUri null and is ignored.
                if (cursor != null && cursor.moveToFirst()
                        && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                }
            }
            if (localUri != null) {
                onDownloaded(new File(Uri.parse(localUri).getPath()));
            }
        }
    };

    private void onDownloaded(File file) {
        String name = file.getName();
        String folder = file.getParentFile().getName();
        // For example ".../videos/abc_temp" becomes ".../videos/abc"; if the rename fails, neither
        // event is posted.
        if (folder.equals("videos") && name.endsWith("_temp")) {
            File finalFile = new File(file.getParentFile(), name.substring(0, name.length() - "_temp".length()));
            if (file.renameTo(finalFile)) {
                // Both events come only after the rename, so listeners find the file under its
                // final name.
                EventBus.getDefault().post(new DownloadCompleteEvent());
                EventBus.getDefault().post(new DownloadFinishEvent(finalFile.getPath()));
            }
        } else if (folder.equals("ringtone") && name.endsWith(".aac")) {
            // The id is the text between the last underscore and ".aac", so underscores in the
            // title are allowed: "My_Song_42.aac" gives "42", and a name with no underscore gives
            // everything before ".aac".
            String id = name.substring(name.lastIndexOf('_') + 1, name.length() - ".aac".length());
            RxEventBus.getInstance().postEvent(new RingtoneDownloadSucceedEvent(id));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
