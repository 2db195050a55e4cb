/*
 * Holds a parsed categories response. Each category is also a list row, so CategoryAdapter can
 * place category tiles next to hot-theme rows.
 */
package com.cyrilio.jingcallshow.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/** The theme categories: {"data": [{"id", "name", "cover"}, ...]}. */
public class VideoCategoryBean {

    private List<CategoryBean> data;

    public List<CategoryBean> getData() {
        return data;
    }

    /** A category tile of CategoryAdapter (item type 1001). */
    public static class CategoryBean implements MultiItemEntity {

        private int id;
        private String name;
        private String cover;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCover() {
            return cover;
        }

        @Override
        public int getItemType() {
            // Must differ from HotCategoryThemeInfo's 1002, because the adapter picks a row layout
            // by this value.
            return 1001;
        }
    }
}
