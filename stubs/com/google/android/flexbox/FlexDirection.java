// Stand-in for Google Flexbox (com.google.android.flexbox), not the library: only the members this app calls, written from its callers.
package com.google.android.flexbox;

/** The direction flex items are laid out in. The stand-in has only the one its callers use. */
public final class FlexDirection {

    /** Items go left to right, rows go top to bottom. */
    public static final int ROW = 0;

    private FlexDirection() {
    }
}
