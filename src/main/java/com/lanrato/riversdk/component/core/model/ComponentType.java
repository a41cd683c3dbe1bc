package com.lanrato.riversdk.component.core.model;

// 组件类型：支付、社交、登录授权
public enum ComponentType {
    PURCHASE, SOCIAL, AUTH
}
