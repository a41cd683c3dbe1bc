package com.lanrato.riversdk.core.config;

/**
 * Build-time SDK parameters. SdkUtil.uploadAdParams reports every declared static field under the string
 * PARAMS_<field>; this build declares none, its parameters come from the string resources (SDKConfigKey).
 */
public final class SDKConfig {

    private SDKConfig() {
    }
}
