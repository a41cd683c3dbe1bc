/*
 * Adds a recent-failure share to each record's score. A record that failed within the last two
 * minutes earns a share that grows linearly with the time since that failure, scaled by the
 * LAST_FAILED_PRIORITY weight. Older failures earn the maximum score.
 */
package com.lanrato.riversdk.core.net.score.plugin;

import com.lanrato.riversdk.core.net.dns.ScoreWeights;
import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;

import java.util.List;

/**
 * 最近失败时间评分插件
 *
 */
public class LastFailedTimeScorePlugin extends BaseScorePlugin {

    private static final String NAME = "LastFailedTimePlugin";

    @Override
    public void score(List<ConnectInfo> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }
        long currentTimeMills = System.currentTimeMillis();
        // 120000 ms is the two-minute window; it is computed once so every record is judged
        // against the same instant.
        long recentlyTime = currentTimeMills - 120000L;
        for (ConnectInfo info : infos) {
            float score = info.getScore();
            // Records whose last failure is older than the window, including a failure time of 0,
            // keep the maximum score.
            float assignScore = getMaxScore();
            long lastFailTime = info.getLastFailTime();
            //最近两分钟内的连接失败要扣分
            if (lastFailTime >= recentlyTime) {
                // Elapsed time over two minutes, times the weight. For example, a failure 30 s ago
                // gives 30000 / 120000, which is 0.25 × weight, and a failure just now gives
                // almost 0.
                assignScore = (currentTimeMills - lastFailTime) * 1f / 120000.0F * getPriority();
            }
            info.setScore(score + assignScore);
        }
    }

    @Override
    public int getPriority() {
        return ScoreWeights.LAST_FAILED_PRIORITY;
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
