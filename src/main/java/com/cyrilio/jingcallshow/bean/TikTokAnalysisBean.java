package com.cyrilio.jingcallshow.bean;

/** The answer to a share link: {"video", "title", "cover"}; video is the address of the video it names. */
public class TikTokAnalysisBean {

    private String video;
    private String title;
    private String cover;

    public String getVideo() {
        return video;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }
}
