/*
 * Contract for one DNS resolution method: lookup returns addresses, and isEnabled, getPriority and
 * getName let a caller pick and order methods.
 */
package com.lanrato.riversdk.core.net.resolver;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * 一种DNS解析方式，RiverDnsResolver按优先级(高者先)依次使用
 */
public interface DnsLookup {

    List<InetAddress> lookup(String host) throws UnknownHostException;

    boolean isEnabled();

    int getPriority();

    String getName();
}
