/*
 * AES encryption and decryption that return null on any failure instead of throwing. The String
 * methods use the key's UTF-8 bytes as both key and IV and Base64 NO_WRAP text. The byte methods
 * take the transformation and IV from the caller, and both paths go through doFinal. doFinal fits
 * the key to an AES key size and the IV to 16 bytes. The ciphertext carries no IV, so decryption
 * must use the same key and IV.
 */
package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC. The String forms use the key's UTF-8 bytes (16 bytes, zero-padded) as key and IV and Base64 (NO_WRAP) text.
 * Failures give null.
 */
public class AesCrypto {

    private static final String TAG = "AesCrypto";
    private static final String DEFAULT_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Null data or key gives null; the output is Base64 of the ciphertext only.
     */
    public static String encrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        byte[] k = key.getBytes(UTF8);
        byte[] out = encryptBytes(data.getBytes(UTF8), k, DEFAULT_TRANSFORMATION, k);
        return out == null ? null : Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        // A wrong key or padding fails inside doFinal and also gives null.
        try {
            byte[] k = key.getBytes(UTF8);
            byte[] out = decryptBytes(Base64.decode(data, Base64.NO_WRAP), k, DEFAULT_TRANSFORMATION, k);
            return out == null ? null : new String(out, UTF8);
        } catch (IllegalArgumentException e) {
            // Raised by Base64.decode for malformed input.
            LogHelper.w(TAG, "decrypt bad base64: " + e.getMessage());
            return null;
        }
    }

    public static byte[] encryptBytes(byte[] data, byte[] key, String transformation, byte[] iv) {
        return doFinal(Cipher.ENCRYPT_MODE, data, key, transformation, iv);
    }

    public static byte[] decryptBytes(byte[] data, byte[] key, String transformation, byte[] iv) {
        return doFinal(Cipher.DECRYPT_MODE, data, key, transformation, iv);
    }

    /**
     * Null data or key gives null; a null IV uses the key bytes as IV.
     */
    private static byte[] doFinal(int mode, byte[] data, byte[] key, String transformation, byte[] iv) {
        if (data == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = getCipher(transformation);
            // Key sizes round up to 16, 24 or 32 bytes with zero padding, and longer keys are cut
            // to 32; for example a 20-byte key becomes 24 bytes and a 40-byte key its first 32.
            cipher.init(mode, new SecretKeySpec(fit(key, key.length <= 16 ? 16 : key.length <= 24 ? 24 : 32), "AES"),
                    new IvParameterSpec(fit(iv == null ? key : iv, 16)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogHelper.w(TAG, "aes " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " failed: " + e);
            return null;
        }
    }

    /** PKCS7 padding is PKCS5 padding for AES; plain JDKs only know the latter name */
    private static Cipher getCipher(String transformation) throws Exception {
        try {
            return Cipher.getInstance(transformation);
        } catch (GeneralSecurityException e) {
            // When the name has no PKCS7Padding, the retry asks for the same name and its
            // exception reaches doFinal's catch.
            return Cipher.getInstance(transformation.replace("PKCS7Padding", "PKCS5Padding"));
        }
    }

    private static byte[] fit(byte[] bytes, int len) {
        // Returns the caller's own array when the length already fits, otherwise a zero-padded or
        // cut copy, so the caller's array is never changed.
        return bytes.length == len ? bytes : Arrays.copyOf(bytes, len);
    }
}
