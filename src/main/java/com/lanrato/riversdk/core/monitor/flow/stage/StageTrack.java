/*
 * Package-private contract that maps stage names to ids within one flow type.
 */
package com.lanrato.riversdk.core.monitor.flow.stage;

/**
 * 流程阶段编号
 */
interface StageTrack {
    int getStageId(String stageName);

    void sortStages();

    String getFlowType();
}
