package com.cyrilio.jingcallshow.bean

/**
 * An entry of the ringtone contacts list: a group heading (RingtoneContactGroup) or a contact
 * (RingtoneContact).
 */
interface IRingtoneContact
