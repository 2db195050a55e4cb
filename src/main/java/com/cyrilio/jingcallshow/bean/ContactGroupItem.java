package com.cyrilio.jingcallshow.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** The header row of a group in the contact list (item type 1). */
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
