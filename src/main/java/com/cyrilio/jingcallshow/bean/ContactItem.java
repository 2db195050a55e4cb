package com.cyrilio.jingcallshow.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A contact row of the contact list (item type 0), with its tick. */
public class ContactItem implements MultiItemEntity {

    private final Contact contact;
    private boolean checked;

    public ContactItem(Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
