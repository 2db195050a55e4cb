/*
 * Wraps a ResourceData payload with desc, retcode, retdesc strings and an integer total.
 */
package com.cyrilio.jingcallshow.bean

data class ResourceInfo(
    val `data`: ResourceData,
    val desc: String,
    val retcode: String,
    val retdesc: String,
    val total: Int
)
