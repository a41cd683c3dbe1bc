/*
 * Base flow tracker that creates a flow id when a flow starts and ignores repeated starts until
 * finishFlow is called.
 */
package com.lanrato.riversdk.core.monitor.flow;

abstract class FlowTrackBase<T> implements FlowTrack<T> {

    protected String flowId;

    private boolean isFlowing;

    @Override
    public void startFlow(T paramter) {
        if (isFlowing) {
            return;
        }
        isFlowing = true;
        generateFlowId(paramter);
    }

    @Override
    public void finishFlow() {
        // The id is kept after finishing, so getFlowId still returns the last one.
        isFlowing = false;
    }

    @Override
    public String getFlowId() {
        return flowId;
    }

    protected abstract void generateFlowId(T paramter);

}
