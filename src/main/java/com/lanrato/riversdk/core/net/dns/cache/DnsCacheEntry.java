/*
 * Immutable in-memory record of the addresses resolved for one host, with an absolute expiry time.
 */
package com.lanrato.riversdk.core.net.dns.cache;

import java.net.InetAddress;
import java.util.List;

/**
 * 内存DNS缓存项
 */
public class DnsCacheEntry {
    private final String host;
    /**
     * Epoch milliseconds, compared against System.currentTimeMillis.
     */
    private final long expiredTime;
    private final List<InetAddress> addressList;

    public DnsCacheEntry(String host, long expiredTime, List<InetAddress> addressList) {
        this.host = host;
        this.expiredTime = expiredTime;
        this.addressList = addressList;
    }

    public String getHost() {
        return host;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public List<InetAddress> getAddressList() {
        return addressList;
    }

    public boolean isExpired() {
        // The comparison is strictly greater, so the entry is still valid at the exact expiry
        // millisecond: with expiry 1000 it is valid at 1000 and expired at 1001.
        return System.currentTimeMillis() > expiredTime;
    }

    @Override
    public String toString() {
        return "DnsCacheEntry{host=" + host + ", expiredTime=" + expiredTime + ", addressList=" + addressList + '}';
    }
}
