/*
 * These tests check how PluginCallback hands SDK results to Unity. UnityPlayer records each
 * Sendunity3d* call as three strings (object name, method name and payload), kept in call order.
 * The sent list is cleared before each test. The static current activity is set per test and
 * cleared afterwards. With no current activity, nothing is recorded.
 */
package com.jalderio.mgame.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PluginCallbackTest {

    @Before
    public void setUp() {
        UnityPlayer.clearSentMessages();
    }

    @After
    public void tearDown() {
        // currentActivity is static, so leaving it set would let the next test's calls go through.
        UnityPlayer.currentActivity = null;
    }

    @Test
    public void resultsGoToGameEnterUnderTheirUnityMethod() {
        // A built activity set as the current one lets the sends go through.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        // The payload is passed on unchanged, with its "____" separators intact.
        PluginCallback.Sendunity3dHwLoginData("1____u1____s____t____android____g____c____p____1001____ujoy");
        PluginCallback.Sendunity3dHwChangeAccount("x");
        // The Cid call goes to the OnReceiveGeTuiCid method.
        PluginCallback.Sendunity3dCid("token1");
        // This call takes no argument, so it sends an empty payload.
        PluginCallback.Sendunity3dGCMDisable();

        assertEquals(4, UnityPlayer.sentMessages().size());
        assertArrayEquals(new String[]{"GameEnter", "OnReceiveHwLoginData",
                "1____u1____s____t____android____g____c____p____1001____ujoy"}, UnityPlayer.sentMessages().get(0));
        assertArrayEquals(new String[]{"GameEnter", "OnReceiveHwChangeAccount", "x"}, UnityPlayer.sentMessages().get(1));
        assertArrayEquals(new String[]{"GameEnter", "OnReceiveGeTuiCid", "token1"}, UnityPlayer.sentMessages().get(2));
        assertArrayEquals(new String[]{"GameEnter", "OnReceiveGCMDisable", ""}, UnityPlayer.sentMessages().get(3));
    }

    @Test
    public void nothingIsSentWithoutAUnityActivity() {
        // Without a current activity, these calls record nothing.
        UnityPlayer.currentActivity = null;

        PluginCallback.Sendunity3dHwLoginData("data");
        PluginCallback.Sendunity3dCid("token1");

        assertTrue(UnityPlayer.sentMessages().isEmpty());
    }
}
