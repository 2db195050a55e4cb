package com.cyrilio.jingcallshow.util;

/**
 * How many settled slides lie between two ads in the video feeds. A value of 0 or less turns
 * these ads off.
 */
public class AdFrequency {

    private static final int FREQUENCY = 3;

    public static int getFrequency() {
        return FREQUENCY;
    }
}
