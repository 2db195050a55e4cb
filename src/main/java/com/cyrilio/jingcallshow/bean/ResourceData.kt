package com.cyrilio.jingcallshow.bean

/**
 * No field has a default; cols holds the ResourceEntity items.
 */
data class ResourceData(
    val cols: List<ResourceEntity>,
    val id: String,
    val name: String,
    val type: String
)
