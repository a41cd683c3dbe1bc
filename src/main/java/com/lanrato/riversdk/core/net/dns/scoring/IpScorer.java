/*
 * Gives an IP a base score of 1 if NetworkUtils reports it as IPv4 and 0 otherwise; host is
 * ignored.
 */
package com.lanrato.riversdk.core.net.dns.scoring;

import com.lanrato.riversdk.common.utils.NetworkUtils;

/**
 * ip的基础分：IPv4优先于IPv6(评分插件在此之后给出各项得分)
 */
public class IpScorer {

    public int score(String host, String ip) {
        return NetworkUtils.isIPv4Address(ip) ? 1 : 0;
    }
}
