/*
 * End-to-end test of the Facebook social center opened from the Unity plugin entry after a guest
 * login. The test starts the recorded FacebookSocialActivity itself, then walks its tabs by list
 * position and waits on each server-filled grid or list. Lookups go by resource name, and since
 * the views appear and fill asynchronously, every check is preceded by an await.
 */
package com.m37.dtszj.a37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalderio.mgame.plugin.UnityPlugin;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import platform.server.SocialRoutes;

/** Facebook social center: SDK_Facebook_SocailCenter "serverCode____roleId____roleName" opens the social center filled by the server. */
public class FacebookSocialCenterJobTest extends JobTestSupport {
    private FacebookSocialActivity center;

    /**
     * The unchecked cast takes the caller's target type; a wrong type throws ClassCastException at
     * the assignment. It returns null until the named view is in the layout.
     */
    private <T> T view(String id) {
        return (T) center.findViewById(ResourceUtils.getResourceId(center, id));
    }

    /**
     * Throws a NullPointerException if the view is not there yet, which is why each await tests
     * the view for null before counting.
     */
    private int count(String id) {
        return ((AdapterView<?>) view(id)).getAdapter().getCount();
    }

    @Before
    public void setUp() {
        // Clears the social routes' state so earlier tests leave no records.
        SocialRoutes.reset();
    }

    @Test
    public void centerShowsInviteRewardsMyRewardsAndPresentFromTheServer() throws Exception {
        UnityTestActivity game = launchAndLogIn();

        // Fields split on "____": server code s1, role id r1, role name Hero.
        UnityPlugin.SDK_Facebook_SocailCenter("s1____r1____Hero");
        // Runs the work posted to the main looper, so the start of the center activity gets
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(FacebookSocialActivity.class.getName(), started.getComponent().getClassName());
        // The center activity is built from the recorded Intent so it gets the extras the plugin
        // put in.
        center = Robolectric.buildActivity(FacebookSocialActivity.class, started).setup().get();

        // invite tab: the user, the accepted count from social/basic, the invitable friends
        await(() -> view("gw_invitable_firends") != null && count("gw_invitable_firends") == 3);
        assertEquals(3, count("gw_invitable_firends"));
        // The text is expected to report zero accepted friends.
        assertEquals("Total 0 friends joined", ((TextView) view("tv_invited_info")).getText().toString());

        // the present tab is added because social/initstatus says the function exists
        ListView tabs = view("lv_social_item");
        // The tab list holds 4 entries only after the initstatus answer adds the present tab,
        // which is index 3 below.
        await(() -> tabs.getAdapter().getCount() == 4);
        assertEquals(4, tabs.getAdapter().getCount());

        // performItemClick(view, position, id) selects tab 1, the rewards tab, without a real item
        // view.
        tabs.performItemClick(null, 1, 1);
        await(() -> view("gw_rewards") != null && count("gw_rewards") == 4);
        assertEquals(4, count("gw_rewards"));

        tabs.performItemClick(null, 3, 3);
        await(() -> view("gv_sendable_firends") != null && count("gv_sendable_firends") == 2);
        assertEquals(2, count("gv_sendable_firends"));
        // The receive progress starts at "0/10".
        assertEquals("0/10", ((TextView) view("tv_receive_progress")).getText().toString());

        // Facebook share: shared (status 1), then the reward is taken (status 2) and listed in my rewards
        ImageView fbShare = view("iv_facebook_share");
        fbShare.performClick();
        // Resolves the get-button drawable by name so the icon change can be compared by resource
        // id.
        int getBtn = ResourceUtils.getDrawableId(center, "i1_sdk_fb_social_facebook_get_btn");
        // The shadow's getCreatedFromResId gives the resource the current image came from; a
        // switch to the get button marks the share as done.
        await(() -> fbShare.getDrawable() != null && shadowOf(fbShare.getDrawable()).getCreatedFromResId() == getBtn);
        fbShare.performClick();
        // After the reward is taken, the button is expected to stop being clickable.
        await(() -> !fbShare.isClickable());
        assertFalse(fbShare.isClickable());

        tabs.performItemClick(null, 2, 2);
        // Tab 2, my rewards, then lists exactly the one reward just taken.
        await(() -> view("lv_my_rewards") != null && count("lv_my_rewards") == 1);
        assertEquals(1, count("lv_my_rewards"));
    }
}
