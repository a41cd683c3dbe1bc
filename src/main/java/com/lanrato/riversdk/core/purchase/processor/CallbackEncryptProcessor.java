/*
 * Network-request processor that copies orderId from the original request params into the outgoing
 * ones, writing an empty string when it is absent or null, so the key is always present.
 */
package com.lanrato.riversdk.core.purchase.processor;

import com.lanrato.riversdk.core.net.crypto.registry.NetProcessor;

import java.util.Map;

public class CallbackEncryptProcessor implements NetProcessor {
    @Override
    public void process(Map<String, String> originRequestParams, Map<String, String> requestParams) {
        String orderId = originRequestParams.get("orderId");
        requestParams.put("orderId", (null == orderId) ? "" : orderId);
    }

    @Override
    public String getName() {
        return "CallbackEncryptProcesser";
    }
}
