/*
 * Holds a named, typed group whose cols list carries ResourceEntity entries.
 */
package com.cyrilio.jingcallshow.bean

data class ResourceData(
    val cols: List<ResourceEntity>,
    val id: String,
    val name: String,
    val type: String
)
