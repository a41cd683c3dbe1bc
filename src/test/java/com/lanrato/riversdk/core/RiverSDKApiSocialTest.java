package com.lanrato.riversdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.share.widget.FacebookDialogBase;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.SocialType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import platform.server.LoginRoutes;
import platform.server.PlatformServer;

/** Job 17 share calls of the facade: link share to Facebook and Messenger, invite, in-game friend info. */
@RunWith(RobolectricTestRunner.class)
public class RiverSDKApiSocialTest {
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
    public void setUp() throws Exception {
        server = PlatformServer.start();
        LoginRoutes.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(1, call(r -> RiverSDKApi.getInstance().sqSDKInit(activity, r)).code);
    }

    @After
    public void tearDown() {
        FacebookDialogBase.outcome = FacebookDialogBase.Outcome.SUCCESS;
        server.stop();
    }

    interface Call {
        void run(Result r);
    }

    private static Result call(Call c) throws InterruptedException {
        Result r = new Result();
        c.run(r);
        return r.await();
    }

    @Test
    public void linkSharesInviteAndFriendInfoCallBack() throws Exception {
        String url = "https://game.example/event";
        Result fb = call(r -> RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, "t", url, null, r));
        assertEquals(1, fb.code);
        assertTrue(fb.data.get("postId").startsWith("post_"));
        Result messenger = call(r -> RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, SocialType.MESSENGER_TYPE, "t", url, null, r));
        assertEquals(1, messenger.code);

        assertEquals(1, call(r -> RiverSDKApi.getInstance().sqSDKInviteFBFriends(activity, "title", "come", r)).code);

        Result friends = call(r -> RiverSDKApi.getInstance().sqSDKFBInGameFriendInfo(activity, r));
        assertEquals(1, friends.code);
        assertTrue(friends.data.get("friendsInfo").contains("Alice Tester"));

        FacebookDialogBase.outcome = FacebookDialogBase.Outcome.CANCEL;
        assertEquals(-1, call(r -> RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, "t", url, null, r)).code);
    }
}
