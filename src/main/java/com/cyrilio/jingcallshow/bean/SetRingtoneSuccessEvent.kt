package com.cyrilio.jingcallshow.bean

/**
 * 设置系统铃声事件
 */
data class SetRingtoneSuccessEvent(val success: Boolean = true)
