/*
 * Assigns fixed ids to the login flow's stages, spaced by ten from 10 for show_privacy_dialog to
 * 50 for request_login_api.
 */
package com.lanrato.riversdk.core.monitor.flow.stage;

import java.util.HashMap;
import java.util.Map;

class LoginStageTrack implements StageTrack {

    private Map<String, Integer> stageIds;

    LoginStageTrack() {
        stageIds = new HashMap<>();
    }

    @Override
    public int getStageId(String stageName) {
        // Unknown names return -1, and so does every name before sortStages has run.
        if (stageIds.containsKey(stageName)) {
            return stageIds.get(stageName);
        }
        return -1;
    }

    @Override
    public void sortStages() {
        stageIds.put("show_privacy_dialog", 10);
        stageIds.put("login_start", 20);
        stageIds.put("login_view", 30);
        stageIds.put("third_auth", 40);
        stageIds.put("request_login_api", 50);
    }

    @Override
    public String getFlowType() {
        return "login";
    }
}
