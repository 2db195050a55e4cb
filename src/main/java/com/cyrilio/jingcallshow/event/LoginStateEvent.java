package com.cyrilio.jingcallshow.event;

/** The sign-in state after a sign-in or sign-out. */
public class LoginStateEvent {

    private final boolean login;

    public LoginStateEvent(boolean login) {
        this.login = login;
    }

    public boolean isLogin() {
        return login;
    }
}
