package com.cyrilio.jingcallshow.bean;

/**
 * One video of the picker: a MediaStore row, or a file read from a scanned folder (then douYin
 * marks a Douyin cache file). The duration is in milliseconds.
 */
public class SysVideoInfo {

    private int id;
    private String title;
    private String album;
    private String artist;
    private String displayName;
    private String mimeType;
    private String path;
    private long duration;
    private long size;
    private String resolution;
    private String dateAdded;
    private String dateModified;
    private String thumbPath;
    private boolean douYin;

    public SysVideoInfo(int id, String title, String album, String artist, String displayName, String mimeType,
                        String path, long duration, long size, String resolution, String dateAdded, String dateModified) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.resolution = resolution;
        this.dateAdded = dateAdded;
        this.dateModified = dateModified;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    /** No thumbnail file is made for these videos: null, and the preview shows the video itself. */
    public String getThumbPath() {
        return thumbPath;
    }

    public boolean isDouYin() {
        return douYin;
    }

    public void setDouYin(boolean douYin) {
        this.douYin = douYin;
    }
}
