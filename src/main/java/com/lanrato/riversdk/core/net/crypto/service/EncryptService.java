/*
 * Contract that returns the encrypted form of a request's parameters, given its url, host, path
 * and method.
 */
package com.lanrato.riversdk.core.net.crypto.service;

import java.util.Map;

public interface EncryptService {

    Map<String, String> encryptRequest(String url, String host, String path, String method, Map<String, String> params);
}
