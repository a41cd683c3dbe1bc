/*
 * Builds a PresentView with an empty friend list, then feeds it five friends plus 1 receive and 2
 * sends left. Clicking the present or receive button hands the listener the ids of eligible
 * friends in list order, cut down to the count left. When nothing is left, a toast appears and the
 * listener is not called. presented and received record one list per listener call.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.model.Friend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Gift bookkeeping: who may be sent to / received from, capped by the counts the server leaves for today.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PresentViewTest {

    private Activity activity;
    private PresentView view;
    /**
     * Each element is the id list from one onPresent call, so the number of elements counts the
     * calls.
     */
    private final List<List<String>> presented = new ArrayList<>();
    private final List<List<String>> received = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PresentView(activity, new ArrayList<Friend>(), new PresentView.PresentListener() {
            @Override
            public void onPresent(List<String> ids) {
                presented.add(ids);
            }

            @Override
            public void onReceive(List<String> ids) {
                received.add(ids);
            }
        });
        // states: 1 receivable, 2 receivable and sendable, 3 sendable, 0 nothing
        view.updateData(1, 2, Arrays.asList(friend("a", 1), friend("b", 2), friend("c", 3), friend("d", 3), friend("e", 0)));
    }

    /**
     * Only the id and the state matter to the view's choices, so no other Friend field is set.
     */
    private static Friend friend(String id, int state) {
        Friend f = new Friend();
        f.setFbId(id);
        f.setState(state);
        return f;
    }

    /**
     * Buttons are found by resource name, because the view's layout ids are only known at run
     * time.
     */
    private Button button(String id) {
        return (Button) view.findViewById(ResourceUtils.getResourceId(activity, id));
    }

    @Test
    public void presentPicksSendableFriendsUpToTheSendsLeft() {
        button("btn_social_present_gift").performClick();
        // Three friends are sendable, but only 2 sends are left, so the first two in list order, b
        // and c, go out.
        assertEquals(Arrays.asList(Arrays.asList("b", "c")), presented);
    }

    @Test
    public void receivePicksReceivableFriendsUpToTheReceivesLeftAndShowsProgress() {
        button("btn_social_receive_gift").performClick();
        // a and b are receivable, but only 1 receive is left, so only a is taken.
        assertEquals(Arrays.asList(Arrays.asList("a")), received);
        TextView progress = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_receive_progress"));
        assertEquals("9/10", progress.getText().toString());
    }

    @Test
    public void nothingLeftToSendOrReceiveOnlyToasts() {
        // setProgress(0, 0) leaves no sends and no receives, so both buttons fall through to their
        // toasts.
        view.setProgress(0, 0);
        button("btn_social_present_gift").performClick();
        assertEquals(ResourceUtils.getString(activity, "i1_sdk_fb_social_toast_no_send_gift"), ShadowToast.getTextOfLatestToast());
        button("btn_social_receive_gift").performClick();
        assertEquals(ResourceUtils.getString(activity, "i1_sdk_fb_social_toast_no_receive_gift"), ShadowToast.getTextOfLatestToast());
        assertTrue(presented.isEmpty() && received.isEmpty());
    }
}
