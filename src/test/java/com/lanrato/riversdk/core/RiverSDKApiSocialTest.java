/*
 * Checks the facade's social calls after sqSDKInit has answered 1 on a plain activity.
 * FacebookDialogBase.outcome is a static field that decides how each share dialog ends. The test
 * changes it, and tearDown puts it back to SUCCESS so later tests start from a succeeding dialog.
 */
package com.lanrato.riversdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.share.widget.FacebookDialogBase;
import com.lanrato.riversdk.core.share.SocialType;
import com.m37.dtszj.a37.JobTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The share calls of the facade: link share to Facebook and Messenger, invite, in-game friend info. */
public class RiverSDKApiSocialTest extends JobTestSupport {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Init must answer 1 before any share call is tried; otherwise setUp fails the test.
        assertEquals(1, call(r -> RiverSDKApi.getInstance().sqSDKInit(activity, r)).code);
    }

    @After
    public void tearDown() {
        FacebookDialogBase.outcome = FacebookDialogBase.Outcome.SUCCESS;
    }

    @Test
    public void linkSharesInviteAndFriendInfoCallBack() throws Exception {
        String url = "https://game.example/event";
        Result fb = call(r -> RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, "t", url, null, r));
        assertEquals(1, fb.code);
        // A successful Facebook share hands back the post id, which begins with post_.
        assertTrue(fb.data.get("postId").startsWith("post_"));
        Result messenger = call(r -> RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, SocialType.MESSENGER_TYPE, "t", url, null, r));
        assertEquals(1, messenger.code);

        assertEquals(1, call(r -> RiverSDKApi.getInstance().sqSDKInviteFBFriends(activity, "title", "come", r)).code);

        Result friends = call(r -> RiverSDKApi.getInstance().sqSDKFBInGameFriendInfo(activity, r));
        assertEquals(1, friends.code);
        // friendsInfo is one string holding all the friends' data, so a friend's name is found
        // with contains.
        assertTrue(friends.data.get("friendsInfo").contains("Alice Tester"));

        FacebookDialogBase.outcome = FacebookDialogBase.Outcome.CANCEL;
        // With the dialog set to cancel, the same share answers -1 instead of 1.
        assertEquals(-1, call(r -> RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, "t", url, null, r)).code);
    }
}
