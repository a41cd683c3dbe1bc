/*
 * Decides from a file extension whether a web resource may be served from the local cache and
 * whether it is an HTML page. Matching is exact and case-sensitive, so callers pass lowercase
 * extensions without the dot; null gives false.
 */
package com.lanrato.riversdk.core.webveiew.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * web资源缓存规则：哪些扩展名的资源可以走本地缓存
 */
public class CacheExtensionConfig {

    private static final Set<String> HTML = new HashSet<>(Arrays.asList("html", "htm"));

    /**
     * html and htm appear in both sets, so a page counts as cacheable and as HTML.
     */
    private final Set<String> cacheable = new HashSet<>(Arrays.asList(
            "html", "htm", "js", "css", "json", "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg",
            "ttf", "otf", "woff", "woff2", "eot"));

    /**
     * @param extension 小写扩展名（见 MimeTypeUtil.getFileExtension）
     */
    public boolean canCache(String extension) {
        return extension != null && cacheable.contains(extension);
    }

    public boolean isHtml(String extension) {
        return extension != null && HTML.contains(extension);
    }
}
