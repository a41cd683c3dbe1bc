/*
 * Gson model of the fetched resource list; files may be null when the JSON lacks that key, so
 * callers check before looping.
 */
package com.lanrato.riversdk.core.webveiew.model;

import java.io.Serializable;
import java.util.List;

/**
 * 服务端下发的静态资源列表
 */
public class CacheEntryData implements Serializable {
    private String version;
    private List<CacheEntry> files;

    public String getVersion() {
        return version;
    }

    public List<CacheEntry> getFiles() {
        return files;
    }
}
