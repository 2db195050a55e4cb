/*
 * Helpers for audio ringtones, built on the MediaStore audio tables and the Contacts provider.
 * formatDuration turns seconds into display text, and queryRingtoneInfo reads a title and file
 * path by media id. setSystemRingtone re-registers a file in MediaStore and makes it a system
 * default, and setContactRingtone assigns a file to the contact matching a phone number. Kotlin
 * Intrinsics checks reject null arguments, while queryRingtoneInfo and setSystemRingtone print and
 * swallow exceptions raised inside their try blocks.
 */
package com.cyrilio.jingcallshow.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;

import com.cyrilio.jingcallshow.bean.SetRingtoneSuccessEvent;

import java.io.File;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds only static methods; the private constructor prevents instances.
 */
public final class RingtoneUtils {

    private RingtoneUtils() {
    }

    /**
     * format duration
     */
    public static String formatDuration(int duration) {
        // duration is taken as seconds. For 3725: second 5, minute 62, hour 1, then minute 2,
        // giving "1:2:5"; 125 gives "2:5" and 45 gives "45''". Fields are not zero-padded.
        int second = duration % 60;
        int minute = duration / 60;
        int hour = minute / 60;
        minute = minute % 60;
        return hour > 0 ? (hour + ":" + minute + ":" + second) :
                (minute > 0 ? (minute + ":" + second) : (second + "''"));
    }

    /**
     * query ringtone info
     */
    public static ArrayList<String> queryRingtoneInfo(Context context, String id, boolean internal) {
        // A null id throws before the query; otherwise the id is the _id selection argument.
        Intrinsics.checkParameterIsNotNull(id, ("id"));
        String title = "";
        String path = "";
        ContentResolver resolver = context.getContentResolver();
        // internal selects the internal-storage audio table; otherwise external storage is
        // queried.
        Uri uri =  internal ? Media.INTERNAL_CONTENT_URI : Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(uri, new String[]{Media.TITLE, Media.DATA}, "_id=?", new String[]{id}, null);
        if (cursor != null) {
            // Only the first matching row is read. With no row, both values stay empty strings.
            if (cursor.moveToFirst()) {
                try {
                    int titleIndex = cursor.getColumnIndex(Media.TITLE);
                    // A null TITLE becomes an empty string.
                    title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                    if (title == null) {
                        title = "";
                    }
                    String data = cursor.getString(cursor.getColumnIndex(Media.DATA));
                    // If DATA is null this check throws. The catch prints it, path stays empty,
                    // and the title already read is kept.
                    Intrinsics.checkExpressionValueIsNotNull(data, "it.getString(it.getColum\u2026aStore.Audio.Media.DATA))");
                    path = data;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        // The returned list has the title at index 0 and the path at index 1.
        return CollectionsKt.arrayListOf(title, path);
    }


    /**
     * 将音频文件设置为系统铃声
     */
    public static void setSystemRingtone(Context context, int ringtoneType, String path, String title) {
        Intrinsics.checkParameterIsNotNull(title, ("title"));

        // The current defaults for all three types are captured before the media row is replaced,
        // so each can later be compared with the old row's id.
        Uri oldRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        Uri oldNotificationUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        Uri oldAlarmUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);

        File file = new File(path);
        ContentValues contentValues = new ContentValues();
        contentValues.put("_data", file.getAbsolutePath());
        contentValues.put("title", title);
        // The inserted row is labelled audio/mp3 and flagged as ringtone, notification, alarm and
        // music, whatever the file's actual format.
        contentValues.put("mime_type", "audio/mp3");
        contentValues.put("is_ringtone", Boolean.TRUE);
        contentValues.put("is_notification", Boolean.TRUE);
        contentValues.put("is_alarm", Boolean.TRUE);
        contentValues.put("is_music", Boolean.TRUE);

        // getContentUriForPath picks the internal or external audio table from the file path.
        Uri systemRingtoneUri = Media.getContentUriForPath(file.getAbsolutePath());
        Uri newUri = null;
        String oldRingtoneId = "";
        ContentResolver mediaResolver = context.getContentResolver();

        // The query matches the path argument as given, while the delete below matches the
        // absolute path, so both find the same row when path is already absolute.
        Cursor oldCursor = mediaResolver.query(systemRingtoneUri,  null, Media.DATA + "=?", new String[]{path}, null);

        try {
            if (oldCursor != null) {
                if (oldCursor.moveToFirst()) {
                    // The id of the existing row for this file is kept, so defaults that pointed
                    // at it can be moved to the new row.
                    String idString = oldCursor.getString(oldCursor.getColumnIndex("_id"));
                    Intrinsics.checkExpressionValueIsNotNull(idString, ("cursor.getString(cursor.getColumnIndex(\"_id\"))"));
                    oldRingtoneId = idString;
                }
                oldCursor.close();
            }
            // Deleting and re-inserting gives the file a new id and URI. An exception here leaves
            // newUri null, and no default is changed.
            mediaResolver.delete(systemRingtoneUri, "_data=?", new String[]{file.getAbsolutePath()});
            newUri = mediaResolver.insert(systemRingtoneUri, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (newUri != null) {
            String defaultRingtoneId = oldRingtoneUri != null ? oldRingtoneUri.getLastPathSegment() : null;
            if (defaultRingtoneId == null) {
                defaultRingtoneId = "";
            }

            String oldNotificationId = oldNotificationUri != null ? oldNotificationUri.getLastPathSegment() : null;
            if (oldNotificationId == null) {
                oldNotificationId = "";
            }

            String oldAlarmId = oldAlarmUri != null ? oldAlarmUri.getLastPathSegment() : null;
            if (oldAlarmId == null) {
                oldAlarmId = "";
            }

            // A type gets newUri when it is the requested type or when its old default pointed at
            // the deleted row; otherwise its old default is written back. Example: TYPE_RINGTONE
            // requested, old row id 42, alarm default ending in 42, notification ending in 17:
            // ringtone and alarm take newUri and notification keeps its URI.
            Uri ringtoneUri = ringtoneType == RingtoneManager.TYPE_RINGTONE || TextUtils.equals(defaultRingtoneId, oldRingtoneId) ? newUri : oldRingtoneUri;
            Uri notificationUri = ringtoneType == RingtoneManager.TYPE_NOTIFICATION || TextUtils.equals(oldNotificationId, oldRingtoneId) ? newUri : oldNotificationUri;
            Uri alarmUri = ringtoneType == RingtoneManager.TYPE_ALARM || TextUtils.equals(oldAlarmId, oldRingtoneId) ? newUri : oldAlarmUri;
            // setActualDefaultRingtoneUri writes system settings, which needs the write-settings
            // permission that PermissionHelper checks with Settings.System.canWrite.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, notificationUri);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, alarmUri);

            // The success event is posted only after a row was inserted and all three defaults
            // were written.
            RxEventBus.getInstance().postEvent(new SetRingtoneSuccessEvent());
        }
    }

    public static boolean setContactRingtone(Context context, String phone, String ringtonePath) {
        Intrinsics.checkParameterIsNotNull(phone, ("phone"));
        Intrinsics.checkParameterIsNotNull(ringtonePath, ("ringtonePath"));
        Uri contactUri;
        Uri fullUri;
        // CONTENT_FILTER_URI with the encoded number finds contacts whose phone matches; only the
        // first match is updated.
        contactUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor cursor = context.getContentResolver().query(contactUri, new String[]{CommonDataKinds.Phone.CONTACT_ID, CommonDataKinds.Phone.LOOKUP_KEY}, null, null, null);
        boolean success;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long contactId = cursor.getLong(cursor.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID));
                String lookupKey = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.LOOKUP_KEY));
                // The lookup URI combines the contact id with its lookup key, so the update
                // targets that contact.
                fullUri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
                ContentValues contentValues = new ContentValues();
                contentValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, Uri.fromFile(new File(ringtonePath)).toString());
                // Provider exceptions here are not caught and reach the caller.
                int updateNumber = context.getContentResolver().update(fullUri, contentValues, null, null);
                cursor.close();
                // Success requires at least one updated row; no match or a null cursor gives
                // false.
                if(updateNumber > 0){
                    success= true;
                }else {
                    success= false;
                }
            }else{
                cursor.close();
                success= false;
            }
        }else{
            success= false;
        }
        return success;
    }
}
