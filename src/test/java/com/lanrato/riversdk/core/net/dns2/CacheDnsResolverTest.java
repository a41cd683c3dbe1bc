/*
 * Checks CacheDnsResolver's static host cache, where saveCache stores addresses with a ttl and
 * lookup returns them or null.
 */
package com.lanrato.riversdk.core.net.dns2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

/** The in-memory DNS cache serves a saved answer until its ttl passes, then drops it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheDnsResolverTest {

    @After
    public void tearDown() {
        // The cache is static, so it is cleared after each test to keep entries from leaking into
        // others.
        CacheDnsResolver.clearCache();
    }

    @Test
    public void savedAnswerServedUntilExpired() throws Exception {
        List<InetAddress> ips = Collections.singletonList(InetAddress.getByName("10.1.2.3"));
        CacheDnsResolver.saveCache("shop.acme-publisher.example", 90, ips);
        // A ttl of -1 is already expired, so lookup drops this entry and answers null, as it does
        // for a host never saved.
        CacheDnsResolver.saveCache("auth.acme-publisher.example", -1, ips);
        CacheDnsResolver cache = new CacheDnsResolver();
        assertEquals(ips, cache.lookup("shop.acme-publisher.example"));
        assertNull(cache.lookup("auth.acme-publisher.example"));
        assertNull(cache.lookup("other.example"));
    }
}
