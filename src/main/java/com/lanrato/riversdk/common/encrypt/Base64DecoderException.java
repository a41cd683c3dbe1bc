package com.lanrato.riversdk.common.encrypt;

/**
 * Encoded text that cannot be decoded.
 */
public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
