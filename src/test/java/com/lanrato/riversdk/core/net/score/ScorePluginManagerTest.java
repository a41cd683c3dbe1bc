/*
 * Checks ScorePluginManager.score, which rates each ConnectInfo from rtt, success and failure
 * counts and last failure time, then sorts the list in place, best first.
 */
package com.lanrato.riversdk.core.net.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DNS ip scoring: each plugin adds its weighted share, the list ends up best-first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScorePluginManagerTest {

    private static ConnectInfo ip(String ip, int rtt, int succ, int err, long lastFail) {
        ConnectInfo info = new ConnectInfo();
        info.setHost("passport-sdk.example");
        info.setIp(ip);
        info.setRtt(rtt);
        info.setSuccessCount(succ);
        info.setFailureCount(err);
        info.setFailureTime(lastFail);
        // The preset 99 shows that score replaces the old value: 56 and 20 are reached from zero,
        // not added to 99.
        info.setScore(99);
        return info;
    }

    @Test
    public void fasterIpScoresHigherWithExactWeights() {
        ConnectInfo slow = ip("10.0.0.2", 100, 0, 0, 0);
        ConnectInfo fast = ip("10.0.0.1", 10, 0, 0, 0);
        List<ConnectInfo> infos = new ArrayList<>(Arrays.asList(slow, fast));
        // slow has the largest rtt in the list, so its speed share is (100-100)/100*40 = 0. Adding
        // 10 for no errors and 10 for no recent failure gives it 20.
        new ScorePluginManager().score(infos);
        // speed (100-10)/100*40 = 36, no errors at all 10, no recent failure 10, no successes 0
        assertEquals(56f, fast.getScore(), 0.01f);
        assertEquals(20f, slow.getScore(), 0.01f);
        assertSame(fast, infos.get(0));
    }

    @Test
    public void errorsAndRecentFailuresLowerTheScore() {
        long now = System.currentTimeMillis();
        ConnectInfo failedNow = ip("10.0.0.1", 50, 4, 2, now);
        // Both rtt 50 give equal speed shares of 0, and 600000 ms is ten minutes, old enough to
        // earn the full last-failure share.
        ConnectInfo clean = ip("10.0.0.2", 50, 2, 0, now - 600000L);
        List<ConnectInfo> infos = new ArrayList<>(Arrays.asList(failedNow, clean));
        new ScorePluginManager().score(infos);
        // failedNow: succ 4/4*10 + err 0 + lastFail ~0 ; clean: succ 2/4*10 + err 2/2*10 + lastFail 10
        assertEquals(10f, failedNow.getScore(), 0.1f);
        assertEquals(25f, clean.getScore(), 0.01f);
        // Sorting is by score, so clean at 25 moves ahead of failedNow at 10.
        assertSame(clean, infos.get(0));
    }
}
