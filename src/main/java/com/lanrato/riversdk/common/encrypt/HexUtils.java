/*
 * Converts between bytes and lowercase hex text: toHex writes two digits per byte, high nibble
 * first, and decodeString reverses that and reads the bytes as UTF-8. Input of odd length or with
 * a non-hex character raises Base64DecoderException instead of giving partial output.
 */
package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.Charset;

/**
 * Hex text <-> bytes; server tokens come hex-encoded UTF-8.
 */
public class HexUtils {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask is needed because bytes are signed: 0xA3 is -93, shifting gives -6, masking
            // gives 10 and so 'a', and the low nibble gives '3'.
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    public static String decodeString(String hex) throws Base64DecoderException {
        if (hex == null || hex.length() % 2 != 0) {
            throw new Base64DecoderException("bad hex text: " + hex);
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new Base64DecoderException("bad hex text: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return new String(out, Charset.forName("UTF-8"));
    }
}
