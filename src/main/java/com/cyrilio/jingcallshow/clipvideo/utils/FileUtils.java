/*
 * Copies a byte stream, taken either from an app asset or from a file path, into a named file
 * inside a target folder, and creates the folder first when it is missing. Both public copy
 * methods open their own input stream in try-with-resources and pass it to the shared private
 * copy. The input is therefore closed by the caller whatever copy returns. Every IOException along
 * the way is printed and turned into a false result rather than thrown.
 */
package com.cyrilio.jingcallshow.clipvideo.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File copies of the video part. A failed copy is logged and leaves no partial file behind. */
public class FileUtils {

    /**
     * A null path gives false without touching the file system.
     */
    public static boolean checkFileExits(String path) {
        return path != null && new File(path).exists();
    }

    /** Copies the asset to destDir/assetName, making destDir if needed. */
    public static boolean copyFileFromAssets(Context context, String assetName, String destDir) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return copy(in, destDir, assetName);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies srcPath to destDir/destName, making destDir if needed. */
    public static boolean copyFile(String srcPath, String destDir, String destName) {
        try (InputStream in = new FileInputStream(srcPath)) {
            return copy(in, destDir, destName);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean copy(InputStream in, String destDir, String destName) {
        File dir = new File(destDir);
        // Returns false when the folder is absent and cannot be made; an existing folder is reused
        // as it is.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File dest = new File(dir, destName);
        // FileOutputStream truncates an existing file of the same name, so a copy replaces any
        // earlier file at that place.
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int read;
            // Only the bytes actually read are written, so a 10000-byte input goes out as 8192 and
            // then 1808 bytes, and the loop stops when read returns -1.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            dest.delete();
            return false;
        }
    }
}
