/*
 * Describes one resource entry as five required strings, including simg and targetid.
 */
package com.cyrilio.jingcallshow.bean

data class ResourceEntity(
    val id: String,
    val name: String,
    val simg: String,
    val targetid: String,
    val type: String
)
