/*
 * Serializable config with no setters or defaults, so either getter returns null until the fields
 * are filled in.
 */
package com.lanrato.riversdk.core.floatview.model;

import java.io.Serializable;
import java.util.List;

/**
 * 悬浮窗功能配置：SDK图标及菜单功能项
 */
public class FunctionInfo implements Serializable {
    private String sdk_icon;
    private List<MenuFunctionInfo> function_lists;

    public String getSdk_icon() {
        return sdk_icon;
    }

    public List<MenuFunctionInfo> getFunction_lists() {
        return function_lists;
    }
}
