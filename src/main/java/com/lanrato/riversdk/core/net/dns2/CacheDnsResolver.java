/*
 * Answers DNS lookups from one process-wide in-memory map. The static saveCache lets any caller
 * store a host's addresses with a TTL. lookup returns the stored list only while the entry is
 * unexpired and non-empty, and reports an event on each hit. Expired entries are removed when they
 * are read, and a miss returns null instead of throwing.
 */
package com.lanrato.riversdk.core.net.dns2;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.dns.cache.DnsCacheEntry;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import sdk.support.lib.annotation.marker.ActivityAnnotation;

public class CacheDnsResolver extends AbstractDnsResolver {
    private static final String TAG = "CacheDNS";
    // 全局缓存
    private static final ConcurrentHashMap<String, DnsCacheEntry> CACHE_MAP = new ConcurrentHashMap<>();
    public static void saveCache(String host, int ttlSeconds, List<InetAddress> addressArray) {
        // Null or empty lists are not stored, so an earlier entry for the same host stays in
        // place.
        if(addressArray != null && addressArray.size() > 0) {
            LogHelper.i(TAG, "save(" + host + ") dns result:" + Arrays.toString(addressArray.toArray()));
            long currentTime = System.currentTimeMillis();
            // Expiry is an absolute wall-clock time. For example, with a TTL of 60 saved at time
            // T, the entry expires at T + 60000 ms.
            long expiredMillis = currentTime + ttlSeconds * 1000;
            DnsCacheEntry cacheResult = new DnsCacheEntry(host, expiredMillis, addressArray);
            CACHE_MAP.put(host, cacheResult);
        }
    }
    public static  void clearCache() {
        if(CACHE_MAP != null && CACHE_MAP.size() > 0) {
            CACHE_MAP.clear();
        }
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        // Null on a miss, so the hit event below is only sent for a non-empty cached list.
        List<InetAddress> cacheList = getCachedResult(host);
        if(cacheList != null && cacheList.size() > 0) {
            reportDnsEvent(getName(), host);
        }
        return cacheList;
    }

    @ActivityAnnotation
    private List<InetAddress> getCachedResult(String host) {
        LogHelper.d(TAG, "getCache host=" + host);
        if(StringUtils.isEmpty(host)) {
            return null;
        }
        DnsCacheEntry cacheResult = CACHE_MAP.get(host);
        if(cacheResult == null) {
            LogHelper.d(TAG, "getCache not found in cacheMap!");
            return null;
        }
        LogHelper.i(TAG, "getCache result=" + StringUtils.toJsonString(cacheResult));
        if(cacheResult.isExpired()) {
            LogHelper.d(TAG, "getCache memory result is expired!! "
                    + "currTime=" + System.currentTimeMillis()
                    + " expired=" + cacheResult.getExpiredTime());
            // Expired entries are removed only here, on read, or all at once by clearCache.
            CACHE_MAP.remove(host);
            return null;
        }

        if(cacheResult.getAddressList() == null || cacheResult.getAddressList().size() <= 0) {
            return null;
        }
        LogHelper.d(TAG, "getCache match in memory result=" + Arrays.toString(cacheResult.getAddressList().toArray()));
        return cacheResult.getAddressList();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getPriority() {
        // The Google resolver returns 2; how this value orders resolvers is decided by whoever
        // consumes DnsLookup.
        return 1;
    }

    @Override
    public String getName() {
        return TAG;
    }

}
