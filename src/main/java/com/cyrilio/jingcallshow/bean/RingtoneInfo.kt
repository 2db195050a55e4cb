/*
 * Groups a list of RingtoneData entries with retcode, description strings and an integer total.
 */
package com.cyrilio.jingcallshow.bean

data class RingtoneInfo(
    val data: List<RingtoneData>,
    val desc: String,
    val retcode: String,
    val retdesc: String,
    val total: Int
)
