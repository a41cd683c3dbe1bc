package com.lanrato.riversdk.core.constant;

/**
 * SDK constants read by reflection (ClassInstantiator.getStaticField).
 */
public final class RiverConstants {

    /** AES key of the local login cache when no activity is at hand; same value as string riversdk_key. */
    public static final String RIVER_KEY = "RiverSdkCacheKey";

    /**
     * Private so the class is not instantiated; it only holds constants.
     */
    private RiverConstants() {
    }
}
