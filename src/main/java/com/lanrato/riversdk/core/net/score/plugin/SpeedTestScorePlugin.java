/*
 * Adds a round-trip-time share to each record's score, where a faster RTT than the slowest record
 * earns more. The share is linear in the gap to the largest RTT and scaled by the
 * SPEED_TEST_PRIORITY weight.
 */
package com.lanrato.riversdk.core.net.score.plugin;

import com.lanrato.riversdk.core.net.dns.ScoreWeights;
import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;

import java.util.List;

/**
 * 网络测速评分插件
 *
 */
public class SpeedTestScorePlugin extends BaseScorePlugin {

    private static final String NAME = "SpeedTestScorePlugin";

    @Override
    public void score(List<ConnectInfo> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }
        // The list is non-empty, so this ends as the largest RTT in the list.
        int maxRtt = Integer.MIN_VALUE;
        for (ConnectInfo info : infos) {
            maxRtt = Math.max(maxRtt, info.getRtt());
        }
        for (ConnectInfo info : infos) {
            float score = info.getScore();
            float assignScore = getDefaultScore();
            // The slowest record, and every record when the largest RTT is 0, keeps the default
            // score. For example, with RTTs 50, 100 and 200 the maximum is 200: 50 gets 150/200,
            // which is 0.75 × weight, 100 gets 0.5 × weight, and 200 gets the default.
            if (info.getRtt() != maxRtt && maxRtt != 0) {
                assignScore = (maxRtt - info.getRtt()) * 1f / maxRtt * getPriority();
            }
            info.setScore(score + assignScore);
        }
    }

    @Override
    public int getPriority() {
        return ScoreWeights.SPEED_TEST_PRIORITY;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
