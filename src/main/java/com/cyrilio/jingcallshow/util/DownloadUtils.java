/*
 * Derives local file paths from media URLs and queues video downloads with the system
 * DownloadManager. A video is named by the MD5 hex of its URL in the app's external videos folder;
 * downloads are written to that name with "_temp" appended, while getVideoPathByUrl gives the name
 * without the suffix.
 */
package com.cyrilio.jingcallshow.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.cyrilio.jingcallshow.bean.VideoDataBean;

import java.io.File;

public class DownloadUtils {

    public static String getVideoPath(Context context, VideoDataBean bean) {
        return getVideoPathByUrl(context, bean.getVideo());
    }

    public static String getVideoPathByUrl(Context context, String url) {
        // Example: URL u gives <external files dir>/videos/<md5(u)>, the same path CollectionUtils
        // stores for a collected theme.
        return context.getExternalFilesDir(null) + "/videos/" + Md5Utils.md5(url);
    }

    public static long downloadVideo(Context context, VideoDataBean videoDataBean) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            try {
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(videoDataBean.getVideo()));
                // Disallows downloading while roaming, hides the notification and lets the media
                // scanner index the file.
                request.setAllowedOverRoaming(false);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setVisibleInDownloadsUi(true);
                // The file name differs from getVideoPath's result only by the "_temp" suffix.
                request.setDestinationInExternalFilesDir(context, "/videos/", Md5Utils.md5(videoDataBean.getVideo())+"_temp");
                // Returns the DownloadManager id, which the caller needs to track or match the
                // finished download.
                return downloadManager.enqueue(request);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // -1 when the download service is unavailable or building or queuing the request throws
        // IllegalStateException.
        return -1;
    }

    public static String getAudioPath(Context context, String url) {
        // Example: u gives <external files dir>/JingCallShow/audios/<md5(u)>.mp3, a different
        // folder from the videos.
        return context.getExternalFilesDir(null) + File.separator + "JingCallShow"+ File.separator +"audios" + File.separator
                + Md5Utils.md5(url) + ".mp3";
    }

    /**
     * Same request as downloadVideo, but the download id is dropped and an IllegalStateException
     * reaches the caller.
     */
    public static void enqueueVideoDownload(Context context, String url) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));
            request.setAllowedOverRoaming(false);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalFilesDir(context, "/videos/", Md5Utils.md5(url)+"_temp");
            downloadManager.enqueue(request);
        }
    }
}
