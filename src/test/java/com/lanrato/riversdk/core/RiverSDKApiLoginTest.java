package com.lanrato.riversdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.AccessToken;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.UserInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import platform.server.LoginRoutes;
import platform.server.PlatformServer;

/** Facade calls: init, language, guest login per device, logout; Facebook login, role report and Facebook logout. */
@RunWith(RobolectricTestRunner.class)
public class RiverSDKApiLoginTest {
    private PlatformServer server;
    private Activity activity;

    static class Result extends SDKCallback {
        volatile int code = Integer.MIN_VALUE;
        volatile Map<String, String> data;

        @Override
        public void onResult(int code, Map<String, String> data) {
            this.data = data;
            this.code = code;
        }

        Result await() throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (code == Integer.MIN_VALUE && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Before
    public void setUp() {
        server = PlatformServer.start();
        LoginRoutes.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initThenGuestLoginKeepsOneAccountPerDeviceAndLogoutEndsSession() throws Exception {
        Result init = new Result();
        RiverSDKApi.getInstance().sqSDKInit(activity, init);
        assertEquals(1, init.await().code);
        assertEquals("1001", init.data.get("gid"));
        assertEquals("ujoy", init.data.get("ptCode"));
        assertEquals("android", init.data.get("device"));

        RiverSDKApi.getInstance().sqSDKSetLocalLanguage(activity, 3);
        assertEquals("tw", UserInformation.getInstance().getRiskLevel());
        assertEquals(java.util.Locale.TRADITIONAL_CHINESE, activity.getApplicationContext().getResources().getConfiguration().getLocales().get(0));

        Result guest = new Result();
        RiverSDKApi.getInstance().sqSDKGuestLogin(activity, guest);
        assertEquals(1, guest.await().code);
        assertEquals("ANYNOMOUS_TYPE", guest.data.get("userType"));
        assertTrue(RiverSDKApi.getInstance().sqSDKhasLogin());

        Result again = new Result();
        RiverSDKApi.getInstance().sqSDKGuestLogin(activity, again);
        assertEquals(guest.data.get("userId"), again.await().data.get("userId"));

        Result logout = new Result();
        RiverSDKApi.getInstance().sqSDKLogout(activity, logout);
        assertEquals(1, logout.await().code);
        assertFalse(RiverSDKApi.getInstance().sqSDKhasLogin());
    }

    @Test
    public void facebookLoginThroughStandInThenRoleReportReachesServer() throws Exception {
        RiverSDKApi.getInstance().sqSDKInit(activity, new Result());
        Result fb = new Result();
        RiverSDKApi.getInstance().sqSDKFacebookLogin(activity, fb);
        assertEquals(1, fb.await().code);
        assertEquals("FACEBOOK_TYPE", fb.data.get("userType"));

        RiverSDKApi.getInstance().sqSDKReportServerCode(activity, "s7", "r42", "Hero");
        long end = System.currentTimeMillis() + 15000;
        while (LoginRoutes.roles().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, LoginRoutes.roles().size());
        assertEquals("s7", LoginRoutes.roles().get(0).get("gameServerId"));
        assertEquals("FB" + fb.data.get("userId"), LoginRoutes.roles().get(0).get("loginName"));

        Result logout = new Result();
        RiverSDKApi.getInstance().sqSDKLogout(activity, logout);
        assertEquals(1, logout.await().code);
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
