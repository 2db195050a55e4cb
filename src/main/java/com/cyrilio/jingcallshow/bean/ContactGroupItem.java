package com.cyrilio.jingcallshow.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** The initial-letter header row of the contact list (item type 1). */
public class ContactGroupItem implements MultiItemEntity {

    private final String initial;

    public ContactGroupItem(String initial) {
        this.initial = initial;
    }

    public String getInitial() {
        return initial;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
