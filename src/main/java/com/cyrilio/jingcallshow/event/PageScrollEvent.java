package com.cyrilio.jingcallshow.event;

/** The Home tab's pager has scrolled: page, offset into the next page, and the tab bar's alpha. */
public class PageScrollEvent {

    private final int position;
    private final float positionOffset;

    public PageScrollEvent(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
    }

    public int getPosition() {
        return position;
    }

    public float getPositionOffset() {
        return positionOffset;
    }

    /** The tab bar fades in as the explore page (position 0) is scrolled away. */
    public float getAlpha() {
        return positionOffset;
    }
}
