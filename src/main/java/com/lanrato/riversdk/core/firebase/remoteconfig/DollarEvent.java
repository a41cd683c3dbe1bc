package com.lanrato.riversdk.core.firebase.remoteconfig;

/**
 * 一元事件配置：isWork 为 "1" 时生效，每 base 美元上报一次 one_dollar
 */
public class DollarEvent {
    private String isWork;
    /**
     * A string, not a number, so callers must parse it and handle bad input.
     */
    private String base;

    public String getIsWork() {
        return isWork;
    }

    public String getBase() {
        return base;
    }
}
