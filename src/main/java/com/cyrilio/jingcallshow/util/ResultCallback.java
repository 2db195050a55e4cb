/*
 * Reports the outcome of an operation through one of two no-argument methods.
 */
package com.cyrilio.jingcallshow.util;

public interface ResultCallback {
    void onSuccess();
    void onFailure();
}
