/*
 * Thin wrappers around AES in CBC mode with PKCS7 padding and around Base64 without line breaks.
 * The key string's bytes, in the platform default charset, are passed to AesCrypto both as the AES
 * key and as the IV.
 */
package com.lanrato.riversdk.core.net.crypto.codec;

import android.util.Base64;

import com.lanrato.riversdk.common.encrypt.AesCrypto;

public class AesBase64Codec {
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS7Padding";

    public static byte[] aesDecrypt(byte[] content, String key) {
        return AesCrypto.decryptBytes(content, key.getBytes(), CIPHER_TRANSFORMATION, key.getBytes());
    }

    public static byte[] aesEncrypt(byte[] content, String key) {
        return AesCrypto.encryptBytes(content, key.getBytes(), CIPHER_TRANSFORMATION, key.getBytes());
    }

    public static byte[] base64Decode(byte[] content) {
        return Base64.decode(content, Base64.NO_WRAP);
    }

    public static byte[] base64Encode(byte[] content) {
        return Base64.encode(content, Base64.NO_WRAP);
    }
}
