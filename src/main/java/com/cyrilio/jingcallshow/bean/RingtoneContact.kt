/*
 * Holds a contact's name, piny and phone; ringtoneTitle may be omitted and defaults to an empty
 * string.
 */
package com.cyrilio.jingcallshow.bean

data class RingtoneContact(
    val name: String,
    val piny: String,
    val phone: String,
    val ringtoneTitle: String = ""
) : IRingtoneContact
