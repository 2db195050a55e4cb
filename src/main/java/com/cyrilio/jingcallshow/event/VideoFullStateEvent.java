package com.cyrilio.jingcallshow.event;

/** The explore video's details are expanded (true) or folded. */
public class VideoFullStateEvent {

    private final boolean expanded;

    public VideoFullStateEvent(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
