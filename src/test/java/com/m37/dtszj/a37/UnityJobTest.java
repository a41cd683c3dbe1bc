package com.m37.dtszj.a37;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jalderio.mgame.plugin.UnityPlugin;
import com.jalderio.mgame.push.RegistrationIntentService;
import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import platform.server.LoginRoutes;

/** Unity-side calls as the engine makes them: Facebook login (21004), product details (20015), push init (30000). */
public class UnityJobTest extends JobTestSupport {

    @Test
    public void facebookLoginSendsTheTenLoginFieldsToUnity() throws Exception {
        launch();
        // Logs in without any login screen. The message says FACEBOOK_TYPE in the first field.
        UnityPlugin.HwSDKFacebookLogin();
        await(() -> sentToUnity("OnReceiveHwLoginData") != null);

        String[] f = sentToUnity("OnReceiveHwLoginData").split("____");
        assertEquals(10, f.length);
        assertEquals("FACEBOOK_TYPE", f[0]);
        // Same sign rule as the normal login.
        assertEquals(Md5Util.md5(f[1] + f[3] + LoginRoutes.SECRET), f[2]);
        assertArrayEquals(new String[]{"android", "yhjy", "googlePlay", "2001", "1001", "ujoy"}, Arrays.copyOfRange(f, 4, 10));
    }

    @Test
    public void productDetailsOfTheAskedIdsGoToUnity() throws Exception {
        launch();
        // The asked ids are joined with "____".
        UnityPlugin.HWSDKRequestSkuDetail("gem_60____gem_120");
        await(() -> sentToUnity("OnReceiveHwProductsDetails") != null);

        // A JSON object keyed by product id, whose values are SkuDetails JSON strings.
        JSONObject products = new JSONObject(sentToUnity("OnReceiveHwProductsDetails"));
        assertEquals(2, products.length());
        assertEquals("gem_120", new SkuDetails(products.getString("gem_120")).getSku());
    }

    @Test
    public void pushInitSendsTheStoredTokenElseTellsOnceThatPushIsOff() throws Exception {
        UnityTestActivity game = launch();
        // The stored token is read from the default preferences under "token".
        PreferenceManager.getDefaultSharedPreferences(game).edit().putString("token", "tok-1").apply();
        UnityPlugin.InitGeTuiSDK();
        shadowOf(Looper.getMainLooper()).idle();
        Intent registration = shadowOf(game).getNextStartedService();
        // Robolectric does not run started services, so the test builds the service and handles
        // its intent itself.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        assertEquals("tok-1", sentToUnity("OnReceiveGeTuiCid"));

        GoogleApiAvailability.setAvailability(9); // Play services unusable, not resolvable by the user
        try {
            UnityPlugin.InitGeTuiSDK();
            // Called twice, but OnReceiveGCMDisable must be sent only once.
            UnityPlugin.InitGeTuiSDK();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Availability is static, so it is restored even when a call throws.
            GoogleApiAvailability.setAvailability(ConnectionResult.SUCCESS);
        }
        // With Play services unusable, no registration service is started.
        assertNull(shadowOf(game).getNextStartedService());
        // m[1] is the Unity method name of a recorded message.
        assertEquals(1, UnityPlayer.sentMessages().stream().filter(m -> m[1].equals("OnReceiveGCMDisable")).count());
    }
}
