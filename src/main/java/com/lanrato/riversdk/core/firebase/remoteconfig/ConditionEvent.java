/*
 * Gson-parsed holder with no setters or constructor, so both getters return null for any section
 * missing from the parsed text.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import java.util.List;

/**
 * 远程配置 condition_&lt;包名&gt; 的内容（Gson 解析）
 */
public class ConditionEvent {
    private DollarEvent dollarEvent;
    private List<SingleCondition> conditions;

    public DollarEvent getDollarEvent() {
        return dollarEvent;
    }

    public List<SingleCondition> getConditions() {
        return conditions;
    }
}
