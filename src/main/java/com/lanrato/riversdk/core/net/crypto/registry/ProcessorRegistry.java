/*
 * Static table from processor keys to NetProcessor instances, filled once when the class loads.
 * NetEncryptConfig turns a request path into a key and looks the processor up here. An unknown or
 * null key gives null.
 */
package com.lanrato.riversdk.core.net.crypto.registry;

import com.lanrato.riversdk.core.purchase.processor.CallbackEncryptProcessor;

import java.util.HashMap;
import java.util.Map;

public final class ProcessorRegistry {

    public static Map<String, NetProcessor> processors = new HashMap<>();

    static {
        processors.put(ProcessorKeys.CALLBACK_PROCESSOR_KEY, new CallbackEncryptProcessor());
    }

    public static NetProcessor getProcessor(String key) {
        return processors.get(key);
    }

    public interface ProcessorKeys {
        String CALLBACK_PROCESSOR_KEY = "PURCHASE_CALLBACK_PROCESSER";
    }
}
