package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

/**
 * Base64 decoding that takes both the standard and the URL-safe alphabet, with or without padding (JWS parts).
 */
public class Base64Utils {

    public static byte[] decode(String text) {
        if (text == null) {
            return new byte[0];
        }
        String s = text.trim().replace('-', '+').replace('_', '/');
        return Base64.decode(s, Base64.DEFAULT);
    }
}
