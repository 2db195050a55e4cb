package com.cyrilio.jingcallshow.bean;

/** One entry of the music picker: a name, a singer and the audio file's path. */
public class AudioInfoBean {

    private String name;
    private String singer;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
