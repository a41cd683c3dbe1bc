/*
 * Adds an error-count share to each record's score, where fewer errors than the worst record earn
 * more. The share is linear in the gap to the largest error count and scaled by the
 * ERROR_COUNT_PRIORITY weight.
 */
package com.lanrato.riversdk.core.net.score.plugin;

import com.lanrato.riversdk.core.net.dns.ScoreWeights;
import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;

import java.util.List;

/**
 * 错误数评分插件
 *
 */
public class ErrorCountScorePlugin extends BaseScorePlugin {

    private static final String NAME = "ErrorCountScorePlugin";

    @Override
    public void score(List<ConnectInfo> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }
        // The list is non-empty here, so after the loop this is a real error count from the list,
        // not the starting minimum.
        int maxErrorCount = Integer.MIN_VALUE;
        for (ConnectInfo info : infos) {
            maxErrorCount = Math.max(maxErrorCount, info.getErrorCount());
        }
        for (ConnectInfo info : infos) {
            float score = info.getScore();
            float assignScore = getDefaultScore();
            if (maxErrorCount == 0) { //都没有错误记录，就是默认的全拿的分数
                assignScore = getMaxScore();
            } else {
                // The record with the most errors keeps the default score. For example, with error
                // counts 0, 2 and 4 the maximum is 4: count 0 gets (4-0)/4 × weight, which is the
                // full weight, count 2 gets half the weight, and count 4 gets the default.
                if (info.getErrorCount() != maxErrorCount) {
                    assignScore = (maxErrorCount - info.getErrorCount()) * 1f / maxErrorCount * getPriority();
                }
            }
            info.setScore(score + assignScore);
        }
    }

    @Override
    public int getPriority() {
        return ScoreWeights.ERROR_COUNT_PRIORITY;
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
