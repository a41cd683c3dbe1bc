/*
 * Plugs into OkHttp as its Dns and resolves a host by trying several lookups in order of
 * descending priority. The first enabled lookup that returns a non-empty list wins. Results from
 * the remote lookup are also written to the cache lookup. The chosen addresses are then re-ordered
 * by DnsManager, and an UnknownHostException is thrown when no lookup returns anything.
 */
package com.lanrato.riversdk.core.net.resolver;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.dns.DnsManager;
import com.lanrato.riversdk.core.net.dns2.CacheDnsResolver;
import com.lanrato.riversdk.core.net.dns2.GooglePublicDnsResolver;
import com.lanrato.riversdk.core.net.dns2.RemoteDnsLookup;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Dns;

/**
 * 自实现DNS解析器
 *
 */
public class RiverDnsResolver implements Dns {

    private static final String TAG = "RiverSDKDNS";

    /**
     * Shared by every instance and sorted once, when the class loads; the order added here only
     * matters for resolvers with equal priority.
     */
    private static final List<DnsLookup> resolvers = new ArrayList<>();
    static {
        //根据优先级依次执行
        resolvers.add(new RemoteDnsLookup());
        resolvers.add(new GooglePublicDnsResolver());
        resolvers.add(new CacheDnsResolver());
        Collections.sort(resolvers, new Comparator<DnsLookup>() {
            @Override
            public int compare(DnsLookup src, DnsLookup dst) {
                if (src != null && dst != null) {
                    // Subtracting src from dst puts the higher priority first; for example,
                    // priorities 1, 3 and 2 end up ordered 3, 2, 1.
                    return dst.getPriority() - src.getPriority();
                }
                return 0;
            }
        });
    }

    //根据优先级查询DNS解析结果
    private List<InetAddress> lookupByPriority(String host) throws UnknownHostException {
        for (DnsLookup resolver : resolvers) {
            LogHelper.i(TAG,"DNSService:"+resolver.getName()+" Priority："+resolver.getPriority()+" state："+resolver.isEnabled());
            // isEnabled is read on every lookup, so a resolver can be switched on or off at
            // runtime without re-sorting.
            if (!resolver.isEnabled()) {
                continue;
            }
            List<InetAddress> addresses = resolver.lookup(host);
            if (addresses != null && addresses.size() > 0) {
                // Only remote results are cached, passing 90 alongside the host. Results that come
                // from the cache or public resolvers are returned without being saved again.
                if (resolver instanceof RemoteDnsLookup) { //远端解析结果写入缓存
                    CacheDnsResolver.saveCache(host, 90, addresses);
                }
                return addresses;
            }
        }
        // Null means no enabled resolver returned any address; lookup turns this into the
        // exception.
        return null;
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        List<InetAddress> addresses = lookupByPriority(host);
        // 所有解析器都没有结果时抛出异常
        if (addresses == null || addresses.size() == 0) {
            throw new UnknownHostException("Broken system behaviour for dns lookup of " + host);
        }

        // The returned list is the order from DnsManager.sortAddresses, not the order the resolver
        // gave.
        return DnsManager.getInstance().sortAddresses(host, addresses);
    }
}
