package com.lanrato.riversdk.ujoy.purchase;

// Ujoy 平台网页与接口的路径
public class UjoyUrlConfig {
    // 账号中心页面，接在 https://login.acme-publisher.example/ 之后
    public static final String LOGIN_URL = "index/login";
    // 角色进服上报，接在 https://auth.acme-publisher.example/ 之后
    public static final String ADD_SERVER_PATH = "addServer";
}
