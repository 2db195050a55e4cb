/*
 * Turns a string into the lowercase 32-character hex MD5 of its bytes, used here to name cached
 * files; null or empty input gives "".
 */
package com.cyrilio.jingcallshow.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    static public String md5(String url) {
        String value = "";
        if (TextUtils.isEmpty(url)) {
            return value;
        }
        try {
            // getBytes uses the platform default charset.
            byte[] hash = MessageDigest.getInstance("MD5").digest(url.getBytes());
            StringBuilder hex = new StringBuilder();
            String tmp;
            for (byte b : hash) {
                tmp = Integer.toHexString(b & 0xFF);
                // toHexString drops a leading zero, so byte 0x0A becomes "a" and is padded to
                // "0a", keeping two digits per byte.
                if (tmp.length() == 1) {
                    hex.append("0").append(tmp);
                } else {
                    hex.append(tmp);
                }
            }
            value = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return value;
    }
}
