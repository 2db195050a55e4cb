package com.cyrilio.jingcallshow.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video cache file is named after the md5 of its url (J4, J14): two hex digits a byte, "" for no url. */
@RunWith(RobolectricTestRunner.class)
public class Md5UtilsTest {

    @Test
    public void cacheNameIsLowercaseHexMd5OfUrl() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Utils.md5("a"));
        assertEquals("", Md5Utils.md5(""));
        assertEquals("", Md5Utils.md5(null));
    }
}
