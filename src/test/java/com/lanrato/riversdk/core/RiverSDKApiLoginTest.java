/*
 * Runs facade login calls inside the game test activity from JobTestSupport; its call helper
 * returns the Result that the callback filled. A repeated guest login must give back the same
 * userId. Logout must clear both the current Facebook access token and the SDK login state. The
 * login screen must open in the orientation set beforehand.
 */
package com.lanrato.riversdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.facebook.AccessToken;
import com.jalderio.mgame.plugin.UnityPlugin;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.m37.dtszj.a37.JobTestSupport;
import com.m37.dtszj.a37.UnityTestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Row 17's login calls only the facade offers: guest login (one account per device), logout ending a Facebook session, the login view in the orientation set. */
public class RiverSDKApiLoginTest extends JobTestSupport {

    @Test
    public void guestLoginKeepsOneAccountPerDevice() throws Exception {
        UnityTestActivity game = launch();
        // Code 1 marks success, and a guest account reports userType ANYNOMOUS_TYPE as spelled.
        Result guest = call(r -> RiverSDKApi.getInstance().sqSDKGuestLogin(game, r));
        assertEquals(1, guest.code);
        assertEquals("ANYNOMOUS_TYPE", guest.data.get("userType"));
        assertTrue(RiverSDKApi.getInstance().sqSDKhasLogin());

        Result again = call(r -> RiverSDKApi.getInstance().sqSDKGuestLogin(game, r));
        // A second guest login on the same device reuses the account, so both userIds match.
        assertEquals(guest.data.get("userId"), again.data.get("userId"));
    }

    @Test
    public void logoutOfAFacebookAccountEndsTheFacebookSession() throws Exception {
        UnityTestActivity game = launch();
        UnityPlugin.HwSDKFacebookLogin(); // the game's Facebook login (tested in UnityJobTest)
        // Waiting until OnReceiveHwLoginData has been sent to the game ensures the Facebook login
        // has finished before the token is checked.
        await(() -> sentToUnity("OnReceiveHwLoginData") != null);
        assertNotNull(AccessToken.getCurrentAccessToken());

        assertEquals(1, call(r -> RiverSDKApi.getInstance().sqSDKLogout(game, r)).code);
        // Logout clears the Facebook access token as well as the SDK's own login flag checked on
        // the next line.
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(RiverSDKApi.getInstance().sqSDKhasLogin());
    }

    @Test
    public void loginViewOpensInTheOrientationTheGameSet() throws Exception {
        UnityTestActivity game = launch();
        // Orientation value 2 must lead to SCREEN_ORIENTATION_SENSOR_PORTRAIT on the login
        // activity, as asserted below.
        RiverSDKApi.getInstance().setScreenOrientation(2);
        RiverSDKApi.getInstance().sqSDKPresentLoginView(game, new Result());
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals(SDKLoginActivity.class.getName(), screen.getComponent().getClassName());

        // The started intent is only recorded, not run, so the login activity is built from that
        // intent to read the orientation it requested.
        int orientation = Robolectric.buildActivity(SDKLoginActivity.class, screen).setup().get().getRequestedOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, orientation);
    }
}
