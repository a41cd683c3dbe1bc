/*
 * Scores a list of connection records by summing the results of a fixed set of scoring plugins,
 * then sorts the list in place, highest score first. Each plugin adds its own share to the score
 * already on each record. That is why scores are reset to zero first, so the final value is purely
 * the sum of this run's plugins.
 */
package com.lanrato.riversdk.core.net.score;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;
import com.lanrato.riversdk.core.net.score.plugin.ErrorCountScorePlugin;
import com.lanrato.riversdk.core.net.score.plugin.LastFailedTimeScorePlugin;
import com.lanrato.riversdk.core.net.score.plugin.LastSuccessTimeScorePlugin;
import com.lanrato.riversdk.core.net.score.plugin.SpeedTestScorePlugin;
import com.lanrato.riversdk.core.net.score.plugin.SuccessCountScorePlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sdk.internal.tools.marker.annotation.ApiMarker;

public class ScorePluginManager implements ScorePlugin {

    private static final String tag = "ScorePluginManager";

    /**
     * Filled once when the class loads; plugins run in this order, though the sum does not depend
     * on it.
     */
    private final static List<ScorePlugin> plugins = new ArrayList<>();

    static {
        plugins.add(new SpeedTestScorePlugin());
        plugins.add(new SuccessCountScorePlugin());
        plugins.add(new ErrorCountScorePlugin());
        plugins.add(new LastSuccessTimeScorePlugin());
        plugins.add(new LastFailedTimeScorePlugin());
    }

    @Override
    @ApiMarker
    public void score(List<ConnectInfo> infos) {
        LogHelper.d(tag, "execute infos=" + infos);
        if (infos == null || infos.size() == 0) {
            return;
        }
        // Resetting first matters because every plugin adds to getScore; without it, scores from
        // an earlier call would carry over.
        for (ConnectInfo info : infos) {
            info.setScore(0);
        }
        // A plugin that reports itself disabled adds nothing, so its weight simply drops out of
        // the sum.
        for (ScorePlugin score : plugins) {
            if (score.isEnabled()) {
                score.score(infos);
            }
        }
        //降序排序
        Collections.sort(infos, new Comparator<ConnectInfo>() {
            @Override
            public int compare(ConnectInfo lhs, ConnectInfo rhs) {
                if (lhs != null && rhs != null) {
                    // Puts the higher score first; for example, scores 40 and 70 sort as 70, 40.
                    return rhs.getScore() - lhs.getScore() >= 0 ? 1 : -1;
                }
                return 0;
            }
        });
        LogHelper.i(tag, "after caluate score:" + StringUtils.toDisplayString(infos));
    }

    /**
     * The manager reports itself disabled with priority 0, so it contributes nothing if it ever
     * sits in a list of plugins checked by isEnabled.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String getName() {
        return tag;
    }
}
