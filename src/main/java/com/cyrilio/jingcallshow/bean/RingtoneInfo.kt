package com.cyrilio.jingcallshow.bean

/**
 * Unlike its RingtoneData items, this is not Serializable; total is the only Int field.
 */
data class RingtoneInfo(
    val data: List<RingtoneData>,
    val desc: String,
    val retcode: String,
    val retdesc: String,
    val total: Int
)
