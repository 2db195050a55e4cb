// Stand-in for Google Flexbox (com.google.android.flexbox), not the library: only the members this app calls, written from its callers.
package com.google.android.flexbox;

/** Whether flex items wrap to a new row. The stand-in has only the one its callers use. */
public final class FlexWrap {

    /** An item that does not fit in the current row starts the next one. */
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
