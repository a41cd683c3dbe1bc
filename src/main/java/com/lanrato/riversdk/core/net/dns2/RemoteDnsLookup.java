/*
 * Resolves a host through the platform resolver as an always-enabled resolver with priority 3 and
 * the name "RemoteDNS". Lookup failures never escape as exceptions: they are logged and yield an
 * empty list, so a caller can move on to another resolver.
 */
package com.lanrato.riversdk.core.net.dns2;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 系统DNS解析，失败时返回空列表(交给下一个解析器)
 */
public class RemoteDnsLookup extends AbstractDnsResolver {
    private static final String TAG = "RemoteDNS";

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        // An empty or null host returns this empty list without a lookup.
        List<InetAddress> addressList = new ArrayList<>();
        if (StringUtils.isEmpty(host)) {
            return addressList;
        }
        try {
            addressList.addAll(Arrays.asList(InetAddress.getAllByName(host)));
        } catch (UnknownHostException | SecurityException e) {
            LogHelper.w(TAG, "system dns lookup of '" + host + "' failed: " + e);
        }
        // The resolve event is reported only when at least one address came back.
        if (addressList.size() > 0) {
            reportDnsEvent(getName(), host);
        }
        return addressList;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
