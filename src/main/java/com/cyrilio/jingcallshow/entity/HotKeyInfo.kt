/*
 * Immutable value holder pairing a list of strings with three text fields.
 */
package com.cyrilio.jingcallshow.entity

data class HotKeyInfo(
    val data: List<String>,
    val desc: String,
    val retcode: String,
    val retdesc: String
)
