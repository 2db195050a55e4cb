package com.cyrilio.jingcallshow.bean

/**
 * ringtoneTitle is the only optional field; it also implements IRingtoneContact.
 */
data class RingtoneContact(
    val name: String,
    val piny: String,
    val phone: String,
    val ringtoneTitle: String = ""
) : IRingtoneContact
