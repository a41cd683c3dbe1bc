/*
 * Builds a RewardCenterView from three RewardItem entries parsed from JSON, with REWARD_STATE 0, 1
 * and 2, and reads back the grid cells its adapter makes. For each state the test checks which of
 * the checked and got marks are visible, and that the reward name is split over two lines.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.model.RewardItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

// Invite rewards: REWARD_STATE 0 locked, 1 reached (checked), 2 taken (checked and got).
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RewardCenterViewTest {

    @Test
    public void rewardStateDecidesTheCheckedAndGotMarks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<RewardItem> items = new ArrayList<>();
        for (int state = 0; state <= 2; state++) {
            // ID and REWARD_STATE both equal the loop index and TARGET is one higher, so grid
            // position i holds the item with state i.
            items.add(new RewardItem(new JSONObject().put("ID", state).put("NAME", "Gold x" + state)
                    .put("TARGET", state + 1).put("REWARD_STATE", state).put("REWARD_STATE_DISPLAY", "s" + state)));
        }
        RewardCenterView view = new RewardCenterView(activity, 2, items);
        GridView grid = (GridView) view.findViewById(ResourceUtils.getResourceId(activity, "gw_rewards"));

        // Rows follow states 0, 1 and 2; the columns hold the expected visibility of the checked
        // mark and then the got mark.
        int[][] expected = {{View.GONE, View.GONE}, {View.VISIBLE, View.GONE}, {View.VISIBLE, View.VISIBLE}};
        for (int i = 0; i < 3; i++) {
            // A null convertView makes the adapter inflate a fresh cell for each position, with no
            // reuse between states.
            View item = grid.getAdapter().getView(i, null, grid);
            assertEquals(expected[i][0], item.findViewById(ResourceUtils.getResourceId(activity, "iv_reward_checked")).getVisibility());
            assertEquals(expected[i][1], item.findViewById(ResourceUtils.getResourceId(activity, "iv_reward_got")).getVisibility());
            // The space in a NAME such as "Gold x1" becomes a line break in the shown content,
            // giving "Gold", a newline, then "x1".
            assertEquals("Gold\nx" + i, ((TextView) item.findViewById(ResourceUtils.getResourceId(activity, "tv_reward_content"))).getText().toString());
        }
    }
}
