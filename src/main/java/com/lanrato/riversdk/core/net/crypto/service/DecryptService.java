/*
 * Contract for decrypting a response body, given the request's url, host, path and method.
 */
package com.lanrato.riversdk.core.net.crypto.service;

public interface DecryptService {

    String decryptResponse(String url, String host, String path, String method, String body);
}
