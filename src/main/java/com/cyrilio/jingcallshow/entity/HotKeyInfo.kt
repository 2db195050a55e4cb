package com.cyrilio.jingcallshow.entity

/**
 * Plain value holder; data carries the keyword list and the other fields are strings.
 */
data class HotKeyInfo(
    val data: List<String>,
    val desc: String,
    val retcode: String,
    val retdesc: String
)
