/*
 * Collects RingtoneContact entries under one initial; both types implement IRingtoneContact.
 */
package com.cyrilio.jingcallshow.bean

data class RingtoneContactGroup(
    val initial: String,
    var contacts: ArrayList<RingtoneContact> = arrayListOf()
) : IRingtoneContact {
    /**
     * Appends with no duplicate check.
     */
    fun addContact(contact: RingtoneContact) {
        contacts.add(contact)
    }
}
