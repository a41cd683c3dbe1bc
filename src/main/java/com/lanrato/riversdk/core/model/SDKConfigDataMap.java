package com.lanrato.riversdk.core.model;

/**
 * The SDK config map, filled from the string resources named in SDKConfigKey (SDKConfigIniter).
 */
public class SDKConfigDataMap extends DataMap {

    public SDKConfigDataMap(int capacity) {
        super(capacity);
    }
}
