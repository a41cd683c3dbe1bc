/*
 * Base class for DnsLookup resolvers with one shared helper: subclasses call reportDnsEvent after
 * a successful lookup, which sends a custom_net_dns event to RiverDataMonitor tagged with the
 * resolver name and host.
 */
package com.lanrato.riversdk.core.net.dns2;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.resolver.DnsLookup;

import java.util.HashMap;
import java.util.Map;

/**
 * Dns事件上报
 */
public abstract class AbstractDnsResolver implements DnsLookup {

    /**
     * dns服务请求上报
     */
    protected void reportDnsEvent(String dnsName, String host) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("dns_service_type", dnsName);
        eventMap.put("url", host);
        RiverDataMonitor.getInstance().trackEvent("custom_net_dns", dnsName, eventMap);
    }
}
