package com.cyrilio.jingcallshow.event;

/** Show (true) or hide (false) the ad over the explore feed. */
public class AdShowEvent {

    private final boolean show;

    public AdShowEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
