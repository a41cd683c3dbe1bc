/*
 * Adds a recent-success share to each record's score. A success within the last 24 hours earns a
 * share that grows linearly the more recent it is, scaled by the LAST_SUCCESS_PRIORITY weight.
 * Records with no success in that window get the default score.
 */
package com.lanrato.riversdk.core.net.score.plugin;

import com.lanrato.riversdk.core.net.dns.ScoreWeights;
import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;

import java.util.List;

/**
 * 最近成功时间评分插件
 *
 */
public class LastSuccessTimeScorePlugin extends BaseScorePlugin {

    private static final String NAME = "LastSuccTimeScorePlugin";

    @Override
    public void score(List<ConnectInfo> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }
        long currentTimeMills = System.currentTimeMillis();
        //只考虑24小时内的最近成功
        long secs = currentTimeMills - 86400000L;
        for (ConnectInfo info : infos) {
            float score = info.getScore();
            float assignScore = getDefaultScore();
            long lastSuccessTime = info.getLastSuccTime();
            if (lastSuccessTime > secs) { //过去1天内成功的
                // This is the position of the success inside the 24-hour window, 8.64E07 ms. For
                // example, a success 6 hours ago gives 18/24, which is 0.75 × weight, and one just
                // now gives almost the full weight.
                assignScore = (lastSuccessTime - secs) * 1f / 8.64E07F * getPriority();
            }
            info.setScore(score + assignScore);
        }
    }

    @Override
    public int getPriority() {
        return ScoreWeights.LAST_SUCCESS_PRIORITY;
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
