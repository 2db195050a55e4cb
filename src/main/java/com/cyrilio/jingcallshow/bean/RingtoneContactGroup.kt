package com.cyrilio.jingcallshow.bean

data class RingtoneContactGroup(
    val initial: String,
    var contacts: ArrayList<RingtoneContact> = arrayListOf()
) : IRingtoneContact {
    /**
     * There is no duplicate check, so adding the same contact twice keeps both entries.
     */
    fun addContact(contact: RingtoneContact) {
        contacts.add(contact)
    }
}
