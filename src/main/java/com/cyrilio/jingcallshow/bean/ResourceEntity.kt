package com.cyrilio.jingcallshow.bean

/**
 * Every field is a non-null String with no default value.
 */
data class ResourceEntity(
    val id: String,
    val name: String,
    val simg: String,
    val targetid: String,
    val type: String
)
