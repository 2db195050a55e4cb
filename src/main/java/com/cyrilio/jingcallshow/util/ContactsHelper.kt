/*
 * Reads phone contacts from the contacts provider and groups them by the first letter of their
 * pinyin spelling, giving each contact the title of its custom ringtone. loadContactGroups queries
 * phone rows sorted by SORT_KEY_PRIMARY and keeps the first row for each display name. It converts
 * that name to pinyin and calls queryRingtonePath with the row's number. Groups are then created
 * in contact order, so each group sits where its first contact appeared, and names that do not
 * start with a letter share a '#' group.
 */
package com.cyrilio.jingcallshow.util

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import android.text.TextUtils
import com.github.promeg.pinyinhelper.Pinyin
import com.cyrilio.jingcallshow.bean.RingtoneContact
import com.cyrilio.jingcallshow.bean.RingtoneContactGroup
import java.net.URLDecoder

object ContactsHelper {

    /**
     * 根据电话号码查找联系人铃声名称
     */
    private fun queryRingtonePath(context: Context, phoneNumber: String): String {
        // Stays empty when no contact matches, the contact has no custom ringtone, the URI has
        // none of the handled forms, or parsing throws.
        var ringtoneTitle = ""
        val uri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phoneNumber)
        )
        val cursor = context.contentResolver.query(uri,
            arrayOf(ContactsContract.PhoneLookup.CUSTOM_RINGTONE), null, null, null
        )
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                try {
                    val path = cursor.getString(
                        cursor.getColumnIndex(ContactsContract.PhoneLookup.CUSTOM_RINGTONE)
                    )
                    if (path != null) {
                        // For content URIs, passes the last path segment to
                        // RingtoneUtils.queryRingtoneInfo, with the flag true only for internal
                        // URIs, and takes the first element of the result.
                        ringtoneTitle = if (path.startsWith("content://") && path.contains("external")) {
                            RingtoneUtils.queryRingtoneInfo(
                                context, path.split("/")
                                    .last(), false
                            ).first()
                        } else if (path.startsWith("content://") && path.contains("internal")) {
                            RingtoneUtils.queryRingtoneInfo(
                                context, path.split("/")
                                    .last(), true
                            ).first()
                        } else if (path.startsWith("file:///")) {
                            // For file URIs the title is the file name up to its first dot, cut at
                            // the first underscore, then URL-decoded; e.g. Song%20A_12.aac gives
                            // Song%20A_12, then Song%20A, then Song A, matching the title_id.aac
                            // names RingtoneDownloader writes.
                            val title = path.split("/").last().split(".").first()
                            URLDecoder.decode(
                                if (title.contains("_")) {
                                    title.split("_").first()
                                } else {
                                    title
                                }, "utf-8"
                            )
                        } else {
                            ""
                        }
                    }
                } catch (e: Exception) {
                    // A failure leaves the title empty rather than stopping the contact load.
                    e.printStackTrace()
                }
            }
            cursor.close()
        }
        return ringtoneTitle
    }

    fun loadContactGroups(context: Context): ArrayList<RingtoneContactGroup> {
        val groups = ArrayList<RingtoneContactGroup>()
        val contacts = ArrayList<RingtoneContact>()

        val uri: Uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI

        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER
        )

        // Groups below are created in this row order, so their order follows the provider's sort
        // key.
        val sort_key = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
        val cursor = context.contentResolver.query(uri, projection, null, null, sort_key)

        if (null != cursor) {
            // Display names already kept; a contact with several numbers keeps only its first
            // row's number.
            val names: MutableList<String?> = java.util.ArrayList()
            while (cursor.moveToNext()) {
                try {
                    val name =
                        cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                    // 确保联系人唯一
                    val number =
                        cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    if (!names.contains(name)) {
                        names.add(name)
                        // Pinyin joined with no separator; its first character chooses the group.
                        val piny = Pinyin.toPinyin(name, "")
                        // Makes one more provider query for each kept contact.
                        val ringtonePath = queryRingtonePath(context, number)
                        contacts.add(
                            RingtoneContact(
                                name, piny, number, ringtonePath
                            )
                        )
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            cursor.close()
        }

        contacts.forEach {
            // The head is the first character if it is an ASCII letter, in its own case, so 'a'
            // and 'A' make separate groups; blank or other starts go to '#'.
            val head = if (it.piny.isBlank()) "#" else {
                if (it.piny[0] >= 'a' && it.piny[0] <= 'z' || it.piny[0] >= 'A' && it.piny[0] <= 'Z') {
                    it.piny.substring(0, 1)
                } else {
                    "#"
                }
            }

            // Linear search by case-sensitive initial; an existing group takes the contact into
            // its list directly, a new one through addContact.
            val findGroup = groups.find { e -> TextUtils.equals(e.initial, head) }
            if (null != findGroup) {
                findGroup.contacts.add(it)
            } else {
                val newGroup = RingtoneContactGroup(head)
                newGroup.addContact(it)
                groups.add(newGroup)
            }
        }

        return groups
    }
}
