package com.cyrilio.jingcallshow.dao;

/** An imported (link-analysed) video, as AnalysisStore keeps it: title, cover and the video's net address. */
public class LocalVideoEntity {

    private String title;
    private String cover;
    private String netUrl;

    public LocalVideoEntity(String title, String cover, String netUrl) {
        this.title = title;
        this.cover = cover;
        this.netUrl = netUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getNetUrl() {
        return netUrl;
    }
}
