/*
 * Answers the SDK's download-confirmation request by showing a ConfirmDialog with the given text
 * and callback on the given activity.
 */
package com.demo.kuky.thirdadpart

import android.app.Activity
import com.qq.e.comm.compliance.DownloadConfirmCallBack
import com.qq.e.comm.compliance.DownloadConfirmListener

internal object DownloadConfirmHandler : DownloadConfirmListener {

    override fun onDownloadConfirm(activity: Activity, index: Int, text: String, back: DownloadConfirmCallBack) {
        ConfirmDialog(activity, text, back).show()
    }
}
