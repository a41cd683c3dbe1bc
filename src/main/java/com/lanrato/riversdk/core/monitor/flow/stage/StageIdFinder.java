/*
 * Singleton that looks up stage ids by flow type, delegating to the login or purchase stage table
 * that init registers.
 */
package com.lanrato.riversdk.core.monitor.flow.stage;

import java.util.HashMap;
import java.util.Map;

public class StageIdFinder {

    private Map<String, StageTrack> stageTrackMap;

    public static StageIdFinder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final StageIdFinder INSTANCE = new StageIdFinder();
    }

    private StageIdFinder() {
        stageTrackMap = new HashMap<>();
    }


    /**
     * Must run before lookups; until then every lookup returns -1. Each table is sorted before
     * registration so its ids are ready.
     */
    public void init() {
        StageTrack login = new LoginStageTrack();
        StageTrack purchase = new PurchaseStageTrack();
        login.sortStages();
        purchase.sortStages();

        stageTrackMap.put(login.getFlowType(), login);
        stageTrackMap.put(purchase.getFlowType(), purchase);
    }

    /**
     * 根据阶段名称获取阶段id
     */
    public int getStageId(String flowType, String stageName) {
        if (stageTrackMap.containsKey(flowType)) {
            return stageTrackMap.get(flowType).getStageId(stageName);
        }
        // Unknown flow types also give -1, the same value as an unknown stage.
        return -1;
    }
}
