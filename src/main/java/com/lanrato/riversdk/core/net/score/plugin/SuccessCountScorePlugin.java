/*
 * Adds a success-count share to each record's score: its count divided by the largest count in the
 * list, scaled by the SUCCESS_COUNT_PRIORITY weight. If no record has any successes, every record
 * gets the default score.
 */
package com.lanrato.riversdk.core.net.score.plugin;

import com.lanrato.riversdk.core.net.dns.ScoreWeights;
import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;

import java.util.List;

/**
 * 成功次数评分插件
 *
 */
public class SuccessCountScorePlugin extends BaseScorePlugin {

    private static final String NAME = "SuccessCountScorePlugin";

    @Override
    public void score(List<ConnectInfo> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }
        // The list is non-empty, so this ends as the largest success count in the list.
        int maxSuccessCount = Integer.MIN_VALUE;
        for (ConnectInfo info : infos) {
            maxSuccessCount = Math.max(maxSuccessCount, info.getSuccCount());
        }
        for (ConnectInfo info : infos) {
            float score = info.getScore();
            float assignScore = getDefaultScore();
            if (maxSuccessCount != 0) { //按成功次数占最大成功次数的比例计分
                // The record with the most successes gets the full weight. For example, with
                // counts 3 and 6, 3 gets 3/6, which is 0.5 × weight, and 6 gets 1 × weight; a
                // count of 0 gets 0.
                assignScore = info.getSuccCount() * 1f / maxSuccessCount * getPriority();
            }
            info.setScore(score + assignScore);
        }
    }

    @Override
    public int getPriority() {
        return ScoreWeights.SUCCESS_COUNT_PRIORITY;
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
