package com.lanrato.riversdk.core.api;

// 渠道Application初始化基类，即 BaseApi（initDebug + onCreate）
public class SdkInitializer extends BaseApi {
}
