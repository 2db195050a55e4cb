package com.cyrilio.jingcallshow.bean;

import java.util.List;

/** A page of themes: {"data": [theme, ...]}. */
public class VideoThemeBean {

    private List<VideoDataBean> data;

    public List<VideoDataBean> getData() {
        return data;
    }
}
