package com.cyrilio.jingcallshow.event;

/** A download has finished: url is the final local path of the file. */
public class DownloadFinishEvent {

    private final String url;

    public DownloadFinishEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
