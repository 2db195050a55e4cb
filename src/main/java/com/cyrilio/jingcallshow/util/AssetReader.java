/*
 * Reads a whole bundled asset into a String, for callers that need its full text at once.
 */
package com.cyrilio.jingcallshow.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {

    /** The asset's text in UTF-8, or "" when it cannot be read. */
    public static String readAssetText(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Chunks of 4096 bytes are gathered in memory until read returns -1 at the end of the
            // stream.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding only after every byte is gathered keeps a multi-byte character split across
            // two chunks whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // A missing asset ends here too, since open throws an IOException for it.
            return "";
        }
    }
}
