/*
 * Checks RiverDnsResolver.lookup, which fills the same static cache that CacheDnsResolver reads.
 * The system resolver is tried first, and names it cannot resolve are answered by the local
 * PlatformServer.
 */
package com.lanrato.riversdk.core.net.resolver;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanrato.riversdk.core.net.dns2.CacheDnsResolver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.List;

import platform.server.PlatformServer;

/** The SDK's DNS chain: system answer first (and cached), else DNS over HTTPS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RiverDnsResolverTest {

    @After
    public void tearDown() {
        // Cleared after each test so a cached answer cannot hide the fallback path in another
        // test.
        CacheDnsResolver.clearCache();
    }

    @Test
    public void systemAnswerIsCached() throws Exception {
        // An IP literal resolves without a network query, and the same list must then be found in
        // the cache.
        List<InetAddress> ips = new RiverDnsResolver().lookup("127.0.0.1");
        assertEquals("127.0.0.1", ips.get(0).getHostAddress());
        assertEquals(ips, new CacheDnsResolver().lookup("127.0.0.1"));
    }

    @Test
    public void unresolvedBySystemFallsBackToPublicDns() throws Exception {
        PlatformServer server = PlatformServer.start();
        try {
            // A .example name is not resolved by the system here, so the answer comes from the
            // local server, keeping the queried name with address 127.0.0.1.
            List<InetAddress> ips = new RiverDnsResolver().lookup("passport-sdk.example");
            assertEquals("passport-sdk.example", ips.get(0).getHostName());
            assertEquals("127.0.0.1", ips.get(0).getHostAddress());
        } finally {
            server.stop();
        }
    }
}
