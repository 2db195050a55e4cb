package com.cyrilio.jingcallshow.clipvideo;

import android.os.Environment;

import java.io.File;

/** Folders of the video part on external storage (the picker asks for the storage permission). */
public class Constant {

    /** Working copies: the picked videos and the bundled RBB.mp4 / RISE.mp3. */
    public static final String PIC_FILE = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "JingCallShow" + File.separator + "clip";

    /** Recorded videos (the picker's "video management" mode). */
    public static final String RECORD_VIDEO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "JingCallShow" + File.separator + "record";
}
