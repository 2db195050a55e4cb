/*
 * Copies an audio file into shared storage, registers it with MediaStore and makes it the system
 * default sound of the requested type. Below Android R, setAsRingtone copies the file into the
 * public Music directory with copyFile and inserts a row pointing at that path. From R on,
 * saveRingtoneScoped inserts a row first and streams the bytes into the Uri it gets back. Either
 * way, findAudioUri then looks the row up by title, so the title given must be the one stored.
 */
package com.cyrilio.jingcallshow.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.ContentValuesKt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import kotlin.TuplesKt;

public final class RingtoneInstaller {

  public static final RingtoneInstaller INSTANCE = new RingtoneInstaller();

  private RingtoneInstaller() {
  }

  /**
   * Queries the same volume the inserts use, external when mounted, and builds the Uri from the
   * first matching row's _ID. With several rows of one title, the first row the cursor returns
   * wins; no match gives null.
   */
  private final Uri findAudioUri(Context context, String fileName) {
    Uri result = null;
    Uri contentUri = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
        ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
    Cursor cursor = context.getContentResolver()
        .query(contentUri, null, "title=?", new String[]{fileName}, null);
    if (cursor != null) {
      while (cursor.moveToNext()) {
        int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        result = Uri.withAppendedPath(contentUri,
            String.valueOf(cursor.getInt(columnIndex)));
        if (result != null) {
          break;
        }
      }
      cursor.close();
    }
    return result;
  }

  /**
   * Records the copied file's absolute path in DATA and flags it as music, ringtone, notification
   * and alarm. A failed insert is only printed, so setAsRingtone still goes on to the lookup.
   */
  private final void insertAudioMetadata(Context context, File file, String ringName) {
    ContentValues values = ContentValuesKt.contentValuesOf(
        TuplesKt.to(MediaStore.Audio.Media.DATA, file.getAbsolutePath()),
        TuplesKt.to(MediaStore.Audio.Media.DISPLAY_NAME, ringName),
        TuplesKt.to(MediaStore.Audio.Media.TITLE, ringName),
        TuplesKt.to(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3"),
        TuplesKt.to(MediaStore.Audio.Media.IS_MUSIC, true),
        TuplesKt.to(MediaStore.Audio.Media.IS_RINGTONE, true),
        TuplesKt.to(MediaStore.Audio.Media.IS_NOTIFICATION, true),
        TuplesKt.to(MediaStore.Audio.Media.IS_ALARM, true));
    Uri audioInsertUri =
        Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
            ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            : MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
    try {
      context.getContentResolver().insert(audioInsertUri, values);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private final void saveRingtoneScoped(Context context, String filePath, String fileName)
      throws IOException {
    String status = Environment.getExternalStorageState();
    ContentValues audioContentValues = new ContentValues();
    audioContentValues.put(MediaStore.MediaColumns.TITLE, fileName);
    audioContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
    audioContentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
    audioContentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
    // RELATIVE_PATH puts the new item in a Ringtones folder of the chosen volume; the bytes reach
    // it through the returned Uri.
    audioContentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Ringtones");
    ContentResolver resolver = context.getContentResolver();
    Uri audioUri = resolver.insert(
        Environment.MEDIA_MOUNTED.equals(status)
            ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            : MediaStore.Audio.Media.INTERNAL_CONTENT_URI
        , audioContentValues);

    // A null Uri means insert created no row; the method then returns without copying or throwing.
    if (audioUri != null) {
      byte buf[] = new byte[1024];
      BufferedOutputStream os = null;

      OutputStream audioOutputStream = context.getContentResolver().openOutputStream(audioUri);
      if (audioOutputStream != null) {
        // Opened before the try, so a missing source file throws FileNotFoundException out to
        // setAsRingtone rather than being printed.
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(filePath));
        try {
          os = new BufferedOutputStream(audioOutputStream);
          int len;
          while ((len = bis.read(buf)) != -1) {
            os.write(buf, 0, len);
            os.flush();
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          bis.close();
          if (os != null) {
            os.close();
          }
        }
      }
    }
  }

  /**
   * Copies source into dest in 1024-byte chunks. Errors while reading or writing are printed, not
   * thrown, but failing to open either file throws IOException.
   */
  private final void copyFile(File source, File dest) throws IOException {
    FileInputStream fileInputStream = new FileInputStream(source);
    FileOutputStream fileOutputStream = new FileOutputStream(dest);

    try {
      byte buf[] = new byte[1024];
      int len;
      while ((len = fileInputStream.read(buf)) != -1) {
        fileOutputStream.write(buf, 0, len);
        fileOutputStream.flush();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      fileInputStream.close();
      fileOutputStream.close();
    }
  }

  /**
   * type goes unchanged to RingtoneManager.setActualDefaultRingtoneUri. title is both the file
   * name in the Music directory and the MediaStore title matched at the end.
   */
  public final void setAsRingtone(Context context, int type, String path, String title) {
    try {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        File mDestDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        if (!mDestDir.exists()) {
          mDestDir.mkdirs();
        }
        File destinationFile = new File(mDestDir, title);
        // Deleting and recreating an existing file of that name makes repeated calls overwrite the
        // earlier copy.
        if (destinationFile.exists()) {
          destinationFile.delete();
        }
        destinationFile.createNewFile();
        copyFile(new File(path), destinationFile);
        insertAudioMetadata(context, destinationFile, title);
      } else {
        saveRingtoneScoped(context, path, title);
      }
    } catch (IOException e) {
      // sneakyThrow never returns; its RuntimeException return type only lets this be written as a
      // throw. The lookup below therefore runs only when no IOException escaped.
      throw sneakyThrow(e);
    }
    // findAudioUri gives null when no row with this title exists; the default is then left as it is.
    Uri audioUri = findAudioUri(context, title);
    if (audioUri != null) {
      RingtoneManager.setActualDefaultRingtoneUri(context, type, audioUri);
    }
  }

  // 不声明受检异常，将其原样抛给调用方
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to the erased T does nothing at run time, and T is inferred as RuntimeException at
    // the call, so the compiler demands no throws clause.
    throw (T) thrown;
  }
}
