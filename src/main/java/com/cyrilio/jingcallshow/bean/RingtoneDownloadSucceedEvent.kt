package com.cyrilio.jingcallshow.bean

/**
 * 音频下载完成事件
 */
data class RingtoneDownloadSucceedEvent(val id: String)
