package com.lanrato.riversdk.common.encrypt;

/**
 * Passport request sign: the same hex MD5 as {@link Md5Util#md5(String)}.
 */
public class DigestUtil {

    public static String digest(String text) {
        return Md5Util.md5(text);
    }
}
