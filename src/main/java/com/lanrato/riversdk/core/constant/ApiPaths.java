package com.lanrato.riversdk.core.constant;

/**
 * Base of the SDK's own business API (review, popup, custom dialog). Callers use both spellings.
 */
public final class ApiPaths {

    public static final String PATH_PREFIX = "https://sdk-api.example/";

    public static final String pathPrefix = PATH_PREFIX;

    private ApiPaths() {
    }
}
