/*
 * Holds a parsed hot-tags response, a list of tags with nothing kept for each tag but its name.
 */
package com.cyrilio.jingcallshow.bean;

import java.util.List;

/** Hot tags: {"data": [{"name"}, ...]}. */
public class HotTagBean {

    private List<TagDataInfo> data;

    public List<TagDataInfo> getData() {
        return data;
    }

    public static class TagDataInfo {

        private String name;

        public String getName() {
            return name;
        }
    }
}
