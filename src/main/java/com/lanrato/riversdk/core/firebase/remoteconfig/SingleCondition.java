/*
 * Gson-parsed rule with only getters; all three fields stay null when their keys are absent.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

/**
 * 单个条件：eventName 满足后上报 reportName，repeat 为 "1" 时可重复上报
 */
public class SingleCondition {
    private String eventName;
    private String reportName;
    /**
     * Kept as text, not a boolean, so a repeat check compares strings.
     */
    private String repeat;

    public String getEventName() {
        return eventName;
    }

    public String getReportName() {
        return reportName;
    }

    public String getRepeat() {
        return repeat;
    }
}
