/*
 * Describes one cached web file: its network URL, an expected content hash, the local directory
 * and file name, and whether it is HTML. The cache manager reads these fields to decide whether to
 * reuse a local file or download it, and the downloader uses the directory and name as the save
 * target. Equality depends on the HTML flag. Two HTML entries match by URL alone, two non-HTML
 * entries must match on both URL and hash, and a mixed pair never matches.
 */
package com.lanrato.riversdk.core.webveiew.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CacheEntry implements Serializable {
    // 网络原始url
    @SerializedName("fileName")
    private String url;
    // 文件内容的md5值
    private String hash;
    // 文件本地存放的目录
    private String path;
    // 文件名
    private String name;
    // 是否是html文件
    private boolean isHtml;

    private static final long serialVersionUID = -2644735167947520165L;

    public CacheEntry(String url) {
        this.url = url;
    }

    public CacheEntry(String url, String hash) {
        this.url = url;
        this.hash = hash;
    }


    @Override
    public String toString() {
        return "CacheEntry{" +
                "url='" + url + '\'' +
                ", hash='" + hash + '\'' +
                ", path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", isHtml=" + isHtml +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CacheEntry) {
            CacheEntry anEntry = (CacheEntry) obj;
            if (anEntry.isHtml && this.isHtml) {
                return anEntry.getUrl().equals(url);
            } else if (!anEntry.isHtml && !this.isHtml) {
                // For non-HTML entries the hash also decides equality, so the same URL with a
                // different hash compares unequal.
                return anEntry.getUrl().equals(url) && anEntry.getHash().equals(hash);
            }
        }
        return false;
    }

    public String getFileName() {
        return name;
    }

    public String getFilePath() {
        return path;
    }

    public String getHash() {
        return hash;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHtml() {
        return isHtml;
    }

    public void setFileName(String name) {
        this.name = name;
    }

    public void setFilePath(String path) {
        this.path = path;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setHtml(boolean html) {
        isHtml = html;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
