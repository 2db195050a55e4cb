package com.cyrilio.jingcallshow.bean;

/**
 * One row of the permission repair screens: the key the screens act on (a runtime permission
 * name, a Settings action, or "APPLICATION_DETAILS_SETTINGS"), its label and its icon.
 */
public class PermissionItemInfo {

    private final String permission;
    private final String title;
    private final boolean granted;
    private int resId;

    public PermissionItemInfo(String permission, String title, boolean granted) {
        this.permission = permission;
        this.title = title;
        this.granted = granted;
    }

    public String getPermission() {
        return permission;
    }

    public String getTitle() {
        return title;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
