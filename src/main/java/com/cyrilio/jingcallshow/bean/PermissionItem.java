/*
 * Carries one permission group between components as a Parcelable. The constructor sets all three
 * fields, writeToParcel writes them, and the Parcel constructor reads them back in the same order:
 * title, description, list.
 */
package com.cyrilio.jingcallshow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A group of runtime permissions with the title and reason shown to the user. */
public class PermissionItem implements Parcelable {

    private final String permissionTitle;
    private final String permissionDescription;
    private final List<String> permissionList;

    public PermissionItem(String permissionTitle, String permissionDescription, List<String> permissionList) {
        this.permissionTitle = permissionTitle;
        this.permissionDescription = permissionDescription;
        this.permissionList = permissionList;
    }

    /**
     * Reads the fields in exactly the order that writeToParcel writes them. If either side were
     * reordered, the title would take the description's string, or the list would be misread.
     */
    protected PermissionItem(Parcel in) {
        permissionTitle = in.readString();
        permissionDescription = in.readString();
        // createStringArrayList builds a new ArrayList, so the unparcelled object holds its own
        // copy of the list. A null list written by writeStringList comes back as null.
        permissionList = in.createStringArrayList();
    }

    public String getPermissionTitle() {
        return permissionTitle;
    }

    public String getPermissionDescription() {
        return permissionDescription;
    }

    public List<String> getPermissionList() {
        return permissionList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(permissionTitle);
        dest.writeString(permissionDescription);
        dest.writeStringList(permissionList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PermissionItem> CREATOR = new Creator<PermissionItem>() {
        @Override
        public PermissionItem createFromParcel(Parcel in) {
            return new PermissionItem(in);
        }

        @Override
        public PermissionItem[] newArray(int size) {
            return new PermissionItem[size];
        }
    };
}
