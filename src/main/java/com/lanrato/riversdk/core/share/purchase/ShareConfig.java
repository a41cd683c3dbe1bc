/*
 * Tells a share operator which social types are allowed and which host and key to use.
 */
package com.lanrato.riversdk.core.share.purchase;

import com.lanrato.riversdk.core.share.SocialType;

/**
 * 活动分享的配置: 支持的平台, 社交服务器地址与签名密钥
 */
public interface ShareConfig {

    boolean isSupported(SocialType socialType);

    String getAppHost();

    String getSecretKey();
}
