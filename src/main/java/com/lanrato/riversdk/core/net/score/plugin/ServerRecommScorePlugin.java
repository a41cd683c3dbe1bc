/*
 * Scoring plugin with the SERVER_RECOMM_PRIORITY weight. Its score method leaves every record
 * unchanged and it reports itself disabled, so a caller that checks isEnabled skips it.
 */
package com.lanrato.riversdk.core.net.score.plugin;

import com.lanrato.riversdk.core.net.dns.ScoreWeights;
import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;

import java.util.List;

public class ServerRecommScorePlugin extends BaseScorePlugin {

    private static final String NAME = "ServerRecommScorePlugin";

    @Override
    public int getPriority() {
        return ScoreWeights.SERVER_RECOMM_PRIORITY;
    }

    @Override
    public void score(List<ConnectInfo> infos) {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
