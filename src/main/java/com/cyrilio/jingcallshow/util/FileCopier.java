package com.cyrilio.jingcallshow.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file off the main thread (a downloaded video to its audio path) and reports the outcome
 * on the main thread.
 */
public class FileCopier {

    /** The copy's outcome: the two-outcome ResultCallback under the name its callers use. */
    public interface CopyListener extends ResultCallback {
    }

    /**
     * The destination's folders are made first. On failure the partly written destination is
     * removed, so a later check does not take it for a finished copy.
     */
    public static void copy(final String srcPath, final String destPath, final ResultCallback listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean copied = copyNow(srcPath, destPath);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (copied) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure();
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean copyNow(String srcPath, String destPath) {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            dest.delete();
            return false;
        }
    }
}
