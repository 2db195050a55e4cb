package com.cyrilio.jingcallshow.bean;

import java.util.List;

/** A batch of themes for the explore feed: {"data": [theme, ...]}. */
public class VideoExploreBean {

    private List<VideoDataBean> data;

    public List<VideoDataBean> getData() {
        return data;
    }
}
