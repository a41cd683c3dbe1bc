/*
 * Hook that adds entries to the encrypted parameters based on the original ones, identified by
 * getName.
 */
package com.lanrato.riversdk.core.net.crypto.registry;

import java.util.Map;

/**
 * 加密请求的附加处理：由原始参数补充到加密后的参数中
 */
public interface NetProcessor {

    void process(Map<String, String> originParams, Map<String, String> encryptedParams);

    String getName();
}
