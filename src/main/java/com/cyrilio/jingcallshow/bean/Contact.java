package com.cyrilio.jingcallshow.bean;

import com.github.promeg.pinyinhelper.Pinyin;

/** A contact of the phone book: display name, its pinyin and one phone number. */
public class Contact {

    private final String name;
    private final String pinYinName;
    private String phone;

    public Contact(String name) {
        this.name = name;
        this.pinYinName = name == null ? "" : Pinyin.toPinyin(name, "");
    }

    public String getName() {
        return name;
    }

    /** Never null. */
    public String getPinYinName() {
        return pinYinName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
