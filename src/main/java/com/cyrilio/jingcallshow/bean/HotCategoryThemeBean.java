/*
 * Holds a parsed hot-categories response. Each entry pairs a sub-category's tag_id and name with
 * its first themes, and is also a list row, so CategoryAdapter can mix these entries with category
 * tiles by item type.
 */
package com.cyrilio.jingcallshow.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/** Hot sub-categories with their first themes: {"data": [{"tag_id", "name", "themes": [...]}, ...]}. */
public class HotCategoryThemeBean {

    private List<HotCategoryThemeInfo> data;

    public List<HotCategoryThemeInfo> getData() {
        return data;
    }

    /** A hot-theme row of CategoryAdapter (item type 1002). */
    public static class HotCategoryThemeInfo implements MultiItemEntity {

        /**
         * The id that ThemeApi.getVideoList takes to page through this sub-category's themes.
         */
        private int tag_id;
        private String name;
        private List<VideoDataBean> themes;

        public int getTag_id() {
            return tag_id;
        }

        public String getName() {
            return name;
        }

        public List<VideoDataBean> getThemes() {
            return themes;
        }

        @Override
        public int getItemType() {
            return 1002;
        }
    }
}
