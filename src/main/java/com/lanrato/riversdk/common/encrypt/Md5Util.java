/*
 * Computes MD5 digests and hex-encodes them with HexUtils.toHex, either of a string's UTF-8 bytes
 * or of a file read in 8 KB chunks. Both methods return "" instead of throwing when hashing or
 * reading fails.
 */
package com.lanrato.riversdk.common.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5 digests as lowercase hex (request signs, ids, cache file hashes).
 */
public class Md5Util {

    public static String md5(String text) {
        // A null text is hashed like the empty string, so md5(null) equals md5("").
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return HexUtils.toHex(md.digest(text.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            return "";
        }
    }

    /** MD5 of the file's bytes, "" when it cannot be read */
    public static String md5OfFile(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // Streaming into the digest keeps memory at the buffer size for any file size; n can
            // be less than the buffer on the last read, so only n bytes are added.
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            return HexUtils.toHex(md.digest());
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
