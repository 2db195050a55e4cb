package com.cyrilio.jingcallshow.bean

/**
 * No field has a default; total is an Int, the rest strings.
 */
data class ResourceInfo(
    val `data`: ResourceData,
    val desc: String,
    val retcode: String,
    val retdesc: String,
    val total: Int
)
