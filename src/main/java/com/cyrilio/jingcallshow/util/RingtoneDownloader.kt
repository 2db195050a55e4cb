/*
 * Downloads ringtone audio through the system DownloadManager into the app's external files
 * directory and builds local and shared-storage paths for the same file name. enqueueDownload and
 * getLocalPath both use ringtoneFileName, so getLocalPath points at the file the enqueued download
 * writes. copyFile copies bytes between two files and reports 0 or -1 through its callback.
 */
package com.cyrilio.jingcallshow.util

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import com.cyrilio.jingcallshow.bean.RingtoneData
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel

object RingtoneDownloader {

    fun enqueueDownload(context: Context, ringtone: RingtoneData): Long {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(ringtone.audiourl))
        with(request) {
            setAllowedOverRoaming(false)
            allowScanningByMediaScanner()
            //通知栏展示规则：不显示
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
            setVisibleInDownloadsUi(true)
            // Saves to <external files dir>/ringtone/<title>_<id>.aac, the same path getLocalPath
            // builds.
            setDestinationInExternalFilesDir(context, "/ringtone/", ringtoneFileName(ringtone))
        }
        // Returns the download id that DownloadManager assigns to this request.
        return downloadManager.enqueue(request)
    }

    /**
     * 复制文件
     */
    fun copyFile(fromFile: File, toFile: File, callback: (Int) -> Unit) {
        var fromChannel: FileChannel? = null
        var toChannel: FileChannel? = null
        try {
            fromChannel = FileInputStream(fromFile).channel
            toChannel = FileOutputStream(toFile).channel
            // Copies the source's size at call time from position 0; FileOutputStream has already
            // truncated toFile.
            toChannel.transferFrom(fromChannel, 0, fromChannel.size())
            callback(0)
        } catch (e: Exception) {
            e.printStackTrace()
            // The callback gets 0 on success and -1 on any exception; both channels are closed in
            // finally either way.
            callback(-1)
        } finally {
            fromChannel?.close()
            toChannel?.close()
        }
    }

    fun getLocalPath(context: Context, ringtone: RingtoneData): String {
        // 私有目录
        return "${context.getExternalFilesDir(null)}/ringtone/${ringtoneFileName(ringtone)}"
    }

    fun getExternalPath(context: Context, ringtone: RingtoneData): String {
        val sdcardDir: File = Environment.getExternalStorageDirectory()
        return "${sdcardDir.path}/${context.packageName}/ringtone/${ringtoneFileName(ringtone)}"
    }

    /**
     * For example, title "A/B" with id 7 gives "A B_7.aac".
     */
    private fun ringtoneFileName(ringtone: RingtoneData): String {
        // 文件名中不能包含路径分隔符
        return "${ringtone.title}_${ringtone.id}.aac"
            .replace('/', ' ')
            .replace('\\', ' ')
            .replace('\u0000', ' ')
    }
}
