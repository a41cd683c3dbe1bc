/*
 * Static registry mapping each flow name to its tracker; registering a tracker whose name already
 * exists replaces the earlier one, and lookups for an unregistered name return null.
 */
package com.lanrato.riversdk.core.monitor.flow;

import java.util.HashMap;
import java.util.Map;

public class FlowTrackManager {

    private static final Map<String, FlowTrack> flowTrackMap = new HashMap<>();

    public static FlowTrack getFlowTrack(String key) {
        return flowTrackMap.get(key);
    }

    public static void removeFlowTrack(String key) {
        if (flowTrackMap.containsKey(key)) {
            flowTrackMap.remove(key);
        }
    }

    /**
     * 按流程名称保存流程
     */
    public static void setFlowTrack(FlowTrack flowTrack) {
        if (flowTrack == null) {
            return;
        }
        flowTrackMap.put(flowTrack.getFlowName(), flowTrack);
    }

}
