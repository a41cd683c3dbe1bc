/*
 * Supplies the Facebook share settings the share flow asks for: support is reported only for the
 * Facebook social type, the app host is a fixed address, and the signing secret is read from the
 * SDK config map on every call.
 */
package com.lanrato.riversdk.ujoy.model;

import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.share.purchase.ShareConfig;

// Ujoy 的 Facebook 活动分享配置：社交服务器与签名密钥（与 Facebook 社交中心相同）
public class FacebookShareConfig implements ShareConfig {

    @Override
    public boolean isSupported(SocialType socialType) {
        return SocialType.FACEBOOK_TYPE == socialType;
    }

    @Override
    public String getAppHost() {
        return "https://fbapps.example/";
    }

    @Override
    public String getSecretKey() {
        return SDKInformation.getInstance().getConfigMap().getStringData("FBSOCIAL_SECRETKEY");
    }
}
