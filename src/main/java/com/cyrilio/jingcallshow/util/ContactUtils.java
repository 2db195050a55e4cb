/*
 * Reads the device contacts through ContactsContract: name and photo lookup by phone number,
 * writing a per-contact custom ringtone, and building an alphabetical list grouped by the first
 * letter of each contact's pinyin name. loadContactGroups runs the query and grouping, and
 * getGroupedContacts flattens its result into header and item entries for a multi-type list
 * adapter. The public lookups catch exceptions and fall back to an empty name, false, an empty
 * result or the default portrait.
 */
package com.cyrilio.jingcallshow.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.bean.Contact;
import com.cyrilio.jingcallshow.bean.ContactGroup;
import com.cyrilio.jingcallshow.bean.ContactGroupItem;
import com.cyrilio.jingcallshow.bean.ContactItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContactUtils {

    public static String getContactNameByPhone(Context context, String phone) {
        String contactName = "";
        try {
            // The number is URI-encoded so characters such as '+' or '#' survive as part of the
            // filter path.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            Cursor cursor = context.getContentResolver().query(uri, new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching contact's display name is taken.
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty string when the number matches no contact, the cursor is null or the query throws.
        return contactName;
    }

    public static List<MultiItemEntity> getGroupedContacts(Context context) {
        List<ContactGroup> groups = loadContactGroups(context);
        List<MultiItemEntity> entityList = new ArrayList<>();

        // Emits one header per group followed by its contacts, e.g. groups A{Ann, Amy} and #{123}
        // give [A, Ann, Amy, #, 123].
        for (int i = 0; i < groups.size(); i++) {
            ContactGroup group = groups.get(i);
            entityList.add(new ContactGroupItem(group.getInitial()));
            for (int j = 0; j < group.getContacts().size(); j++) {
                entityList.add(new ContactItem(group.getContacts().get(j)));
            }
        }

        return  entityList;
    }

    public static boolean setRingtone(Context context, String phone, String filePath) {
        try {
            boolean result = false;
            Uri queryUri =  Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(phone));
            Cursor cursor = context.getContentResolver().query(queryUri, new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // The lookup URI combines contact id and lookup key, so the update can still reach
                // the contact if its id changed after the query.
                Uri contactUri = ContactsContract.Contacts.getLookupUri(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)),
                        cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY)));
                String localUri = Uri.fromFile(new File(filePath)).toString();
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, localUri);
                int rowAffected = context.getContentResolver().update(contactUri, values, null, null);
                // True only when the provider reports an updated row; no matching contact or a
                // thrown exception gives false.
                if (rowAffected > 0) {
                    result = true;
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static Bitmap getContactPhoto(Context context, String phone) {
        // Decoded up front so the default portrait is returned when the number matches no contact
        // or the lookup throws.
        Bitmap contactPhoto = BitmapFactory.decodeResource(context.getResources(), com.cyrilio.jingcallshow.R.drawable.ic_default_portrait);
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.CONTACT_ID}, null,
                    null, null);

            if (cursor != null && cursor.moveToFirst()) {
                contactPhoto = loadPhotoByContactId(context, cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.CONTACT_ID)));
            }
            if (cursor != null) {
                cursor.close();
            }

            return contactPhoto;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactPhoto;
    }

    public static List<ContactGroup> loadContactGroups(Context context) {
        List<ContactGroup> groups = new ArrayList<>();
        List<Contact> contacts = new ArrayList<>();
        try {
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            Cursor cursor = context.getContentResolver().query(uri, new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
            if (cursor != null) {
                List<String> names = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Rows are merged by display name: only the first row for a name is kept with
                    // its number, so a contact with two numbers, or two contacts sharing a name,
                    // appear once with the number that sorted first.
                    if (!names.contains(name)) {
                        names.add(name);
                        Contact contact = new Contact(name);
                        contact.setPhone(phone);
                        contacts.add(contact);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = contacts.get(i);
            // A pinyin name that is empty or starts with anything but an ASCII letter goes under
            // "#", e.g. "zhang" gives "z" and "123" gives "#".
            String initial = "#";
            if (contact.getPinYinName().length() > 0) {
                char firstChar = contact.getPinYinName().charAt(0);
                if ((firstChar >= 'a' && firstChar <= 'z') || (firstChar >= 'A' && firstChar <= 'Z')) {
                    // Case is kept and TextUtils.equals is case-sensitive, so initials "a" and "A"
                    // end up in separate groups.
                    initial = contact.getPinYinName().substring(0, 1);
                }
            }
            boolean flag = false;
            // Groups are created in the order their initial first appears, so the group list
            // follows the sort order of the query.
            for (int j = 0; j < groups.size(); j++) {
                ContactGroup group = groups.get(j);
                if (TextUtils.equals(group.getInitial(), initial)) {
                    group.addContact(contact);
                    flag = true;
                    break;
                }
            }

            if (!flag) {
                ContactGroup group = new ContactGroup(initial);
                group.addContact(contact);
                groups.add(group);
            }
        }

        return groups;
    }

    private static Bitmap loadPhotoByContactId(Context context, String contactId) {
        byte[] photoBytes = new byte[0];
        Uri uri = Uri.parse("content://com.android.contacts/data");
        // Photo rows live in the generic data table; only this contact's row with the photo MIME
        // type is read.
        Cursor cursor = context.getContentResolver().query(uri, null, ContactsContract.Data.CONTACT_ID + " = " + contactId
                + " AND " + ContactsContract.Data.MIMETYPE + " ='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
        if (cursor != null && cursor.moveToFirst()) {
            photoBytes = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
        }
        if (cursor != null) {
            cursor.close();
        }
        // getBlob can return null for a photo row without data, so both null and empty fall back
        // to the default portrait.
        if (photoBytes == null || photoBytes.length == 0) {
            return  BitmapFactory.decodeResource(context.getResources(), com.cyrilio.jingcallshow.R.drawable.ic_default_portrait);
        }
        return BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
    }

}
