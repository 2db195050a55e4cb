package com.cyrilio.cryption;

import android.util.Base64;

import java.nio.charset.Charset;

/** Decodes the theme server's response bodies: Base64 (standard alphabet) of UTF-8 JSON text. */
public class CryptionJNI {

    public static String a(String body) {
        return new String(Base64.decode(body, Base64.DEFAULT), Charset.forName("UTF-8"));
    }
}
