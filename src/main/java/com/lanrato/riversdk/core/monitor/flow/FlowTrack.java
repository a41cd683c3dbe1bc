/*
 * Generic flow tracker: T is whatever startFlow receives; getFlowId and getFlowName identify the
 * flow.
 */
package com.lanrato.riversdk.core.monitor.flow;

/**
 * 业务流程（登录/支付）跟踪，流程内事件带同一个 flowId
 */
public interface FlowTrack<T> {
    void startFlow(T parameter);

    void finishFlow();

    String getFlowId();

    String getFlowName();
}
