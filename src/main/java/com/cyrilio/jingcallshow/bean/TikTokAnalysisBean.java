package com.cyrilio.jingcallshow.bean;

/** The answer to a share link: {"video", "title", "cover"}; video is the address of the video it names. */
public class TikTokAnalysisBean {

    private String video;

    public String getVideo() {
        return video;
    }
}
