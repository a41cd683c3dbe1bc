package com.lanrato.riversdk.ujoy.config;

// Ujoy 通行证服务的接口路径
public class UjoyServerConfig {
    // 游客（设备ID）登录，接在 https://passport-sdk.example/ 之后
    public static final String SERVER_GP = "gplogin";
}
