package com.cyrilio.jingcallshow.event;

/** A sign-in call is running (true) or over (false). */
public class LoginStateEvent2 {

    private final boolean loading;

    public LoginStateEvent2(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }
}
