package com.cyrilio.jingcallshow.bean;

import java.util.ArrayList;
import java.util.List;

/** The contacts whose pinyin starts with one initial ("#" for the rest). */
public class ContactGroup {

    private final String initial;
    private final List<Contact> contacts = new ArrayList<>();

    public ContactGroup(String initial) {
        this.initial = initial;
    }

    public String getInitial() {
        return initial;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void addContact(Contact contact) {
        contacts.add(contact);
    }
}
