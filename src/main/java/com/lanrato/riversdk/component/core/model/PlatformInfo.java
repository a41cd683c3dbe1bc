/*
 * Holds process-wide sign-in and store settings for each supported platform in two static maps,
 * one of AppIdConfig entries and one of ApiKeyConfig entries, filled with empty objects when the
 * class loads. The static configure and set methods fetch an entry, cast it to the type that map
 * holds, and write fields into it. Other code reads the entries through the PlatformConfig base
 * type. AppIdConfig entries count as configured through an explicit flag, while ApiKeyConfig
 * entries count as configured from their apiKey alone.
 */
package com.lanrato.riversdk.component.core.model;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台信息配置
 * 添加新平台配置，需要新建一个类继承用户平台渠道配置类
 */
public class PlatformInfo {

    /**
     * 用来保存平台配置信息
     * 获取Config后需要强转成特定的Config类
     */
    public static Map<Platform, PlatformConfig> appIdConfigs = new HashMap<Platform, PlatformConfig>();
    /**
     * GOOGLEPLAY and HUAWEI appear in both maps as separate objects, so values written through the
     * appId path and the apiKey path never see each other.
     */
    public static Map<Platform, PlatformConfig> apiKeyConfigs = new HashMap<Platform, PlatformConfig>();

    static {
        // The static block runs once when the class loads, so every configure method can cast and
        // mutate an existing entry; dropping a put here makes the matching method throw
        // NullPointerException. THIRD_PARTY gets no entry in either map, so a get for it returns
        // null.
        appIdConfigs.put(Platform.FACEBOOK, new AppIdConfig(Platform.FACEBOOK));
        appIdConfigs.put(Platform.TWITTER, new AppIdConfig(Platform.TWITTER));
        appIdConfigs.put(Platform.LINE, new AppIdConfig(Platform.LINE));
        appIdConfigs.put(Platform.KAKAO, new AppIdConfig(Platform.KAKAO));
        appIdConfigs.put(Platform.NAVER, new AppIdConfig(Platform.NAVER));
        appIdConfigs.put(Platform.GOOGLEPLAY, new AppIdConfig(Platform.GOOGLEPLAY));
        appIdConfigs.put(Platform.HUAWEI, new AppIdConfig(Platform.HUAWEI));

        apiKeyConfigs.put(Platform.GOOGLEPLAY, new ApiKeyConfig(Platform.GOOGLEPLAY));
        apiKeyConfigs.put(Platform.ONESTORE, new ApiKeyConfig(Platform.ONESTORE));
        apiKeyConfigs.put(Platform.HUAWEI, new ApiKeyConfig(Platform.HUAWEI));
    }

    /**
     * configure facebook platform
     *
     * @param appIdStr
     */
    public static void configureFacebook(String appIdStr){
        PlatformInfo.AppIdConfig facebookConfig = (PlatformInfo.AppIdConfig) PlatformInfo.appIdConfigs.get(Platform.FACEBOOK);
        facebookConfig.appId = appIdStr;
        // Here ext is derived from the id, so an appIdStr of "123" gives an ext of "fb123".
        facebookConfig.ext = "fb" + appIdStr;
        facebookConfig.isConfigured = true;
    }

    /**
     * Line
     */
    public static void configureLine() {
        PlatformInfo.AppIdConfig lineConfig = (PlatformInfo.AppIdConfig) PlatformInfo.appIdConfigs.get(Platform.LINE);
        // Only the flag is set, so appId stays null unless setLineAppId is also called.
        lineConfig.isConfigured = true;
    }

    /**
     * 目前没有使用此参数
     *
     * @param appid
     */
    public static void configureHuawei(String appid) {
        PlatformInfo.AppIdConfig huaweiConfig = (PlatformInfo.AppIdConfig) PlatformInfo.appIdConfigs.get(Platform.HUAWEI);
        huaweiConfig.isConfigured = true;
    }

    /**
     * 设置Huawei ApiKey
     */
    public static void setHuaweiApiKey(String apiKey) {
        // Setting the key is all it takes, because ApiKeyConfig reports itself configured once
        // apiKey is non-empty.
        ApiKeyConfig config = (ApiKeyConfig) apiKeyConfigs.get(Platform.HUAWEI);
        config.setApiKey(apiKey);
    }

    //设置Line AppId
    public static void setLineAppId(String appId) {
        PlatformInfo.AppIdConfig lineConfig = (PlatformInfo.AppIdConfig) PlatformInfo.appIdConfigs.get(Platform.LINE);
        lineConfig.appId = appId;
        lineConfig.isConfigured = true;
    }

    //设置GooglePlay ApiKey
    public static void setGooglePlayApiKey(String appIdStr) {
        ApiKeyConfig config = (ApiKeyConfig) apiKeyConfigs.get(Platform.GOOGLEPLAY);
        config.setApiKey(appIdStr);
    }

    public static void configureTwitter(String appKey, String appSecret, boolean debug) {
        // Twitter leaves appId null and supplies a key and secret, read back through getAppKey and
        // getAppSecret. Among the configure methods, only this one passes a debug value.
        AppIdConfig config = (AppIdConfig) appIdConfigs.get(Platform.TWITTER);
        config.appKey = appKey;
        config.appSecret = appSecret;
        config.setDebug(debug);
        config.isConfigured = true;
    }

    public static void configureNaver(String appId, String appKey, String appSecret, String status) {
        PlatformInfo.AppIdConfig naverConfig = (PlatformInfo.AppIdConfig) PlatformInfo.appIdConfigs.get(Platform.NAVER);
        naverConfig.appId = appId;
        naverConfig.appKey = appKey;
        naverConfig.appSecret = appSecret;
        // Naver reuses the generic ext slot to carry the status string.
        naverConfig.ext = status;
        naverConfig.isConfigured = true;
    }

    public static void configureKakao() {
        PlatformInfo.AppIdConfig kakaoConfig = (PlatformInfo.AppIdConfig) PlatformInfo.appIdConfigs.get(Platform.KAKAO);
        kakaoConfig.isConfigured = true;
    }

    public static void configureGooglePlay(String serverClientId, int screenOrientation) {
        PlatformInfo.AppIdConfig googleConfig = (PlatformInfo.AppIdConfig) PlatformInfo.appIdConfigs.get(Platform.GOOGLEPLAY);
        googleConfig.appId = serverClientId;
        // The orientation int is kept as text, so 1 becomes "1"; readers of getExt must parse it
        // back to a number.
        googleConfig.ext = String.valueOf(screenOrientation);
        googleConfig.isConfigured = true;
    }

    /**
     * 配置OneStore
     */
    public static void configureOneStore(String appidStr, String apikey) {
        // OneStore exists only in apiKeyConfigs, and no flag is set here; its configured state
        // follows the apiKey argument.
        PlatformInfo.ApiKeyConfig oneStoreConfig = (PlatformInfo.ApiKeyConfig) PlatformInfo.apiKeyConfigs.get(Platform.ONESTORE);
        oneStoreConfig.setAppId(appidStr);
        oneStoreConfig.setApiKey(apikey);
    }
    /**
     * 平台名字
     */
    public enum Platform {
        /**
         * THIRD_PARTY has a constant but no config entry in either map.
         */
        FACEBOOK, TWITTER, LINE, KAKAO, NAVER, GOOGLEPLAY, ONESTORE, THIRD_PARTY, HUAWEI;
    }

    /**
     * 用户平台账号配置类(抽象)
     */
    public abstract static class PlatformConfig {

        public abstract Platform getName();

        /**
         * Base getters return null or false, so callers can read any entry through PlatformConfig
         * without a cast. Each subclass overrides only the values it stores.
         */
        public String getAppKey() {
            return null;
        }

        public String getAppId() {
            return null;
        }

        public String getExt() {
            return null;
        }

        public String getApiKey() {
            return null;
        }

        public abstract boolean isConfigured();

        public boolean isDebug() {
            return false;
        }
    }

    /**
     * 一般平台用来配置此参数。非一般平台可能需要扩展此类
     * 比如Twitter 配置项包含DEBUG等等
     */
    public static class AppIdConfig extends PlatformConfig {
        /**
         * These fields are public and are written directly by the configure methods in
         * PlatformInfo, so the setters are not the only way they change.
         */
        public String appId = null;
        public String appKey = null;
        public String appSecret = null;
        public String ext;
        /**
         * This flag starts false and is set true by the configure methods, independent of whether
         * appId or appKey was actually given.
         */
        public boolean isConfigured;
        public boolean debug = false;
        public Platform platform;

        public AppIdConfig(Platform platform) {
            this.platform = platform;
        }

        @Override
        public String getAppKey() {
            return appKey;
        }

        @Override
        public String getAppId() {
            return appId;
        }

        public String getAppSecret(){
            return appSecret;
        }

        @Override
        public Platform getName() {
            return platform;
        }

        @Override
        public String getExt() {
            return ext;
        }

        @Override
        public boolean isConfigured() {
            return isConfigured;
        }

        @Override
        public boolean isDebug() {
            return debug;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        @Override
        public String toString() {
            // The string leaves out debug, and it prints null fields as the text null.
            return "APPIDPlatformConfig{" +
                    "appId='" + appId + '\'' +
                    ", appKey='" + appKey + '\'' +
                    ", appSecret='" + appSecret + '\'' +
                    ", ext='" + ext + '\'' +
                    ", isConfigured='" + isConfigured + '\'' +
                    ", platform=" + platform +
                    '}';
        }
    }

    /**
     * 配置ApiKey的平台，需要此类的配置 例如GooglePlay、OneStore、Huawei
     */
    public static class ApiKeyConfig extends PlatformConfig {
        public String appId = null;
        public String clientId = null;
        public String apiKey = null;
        public boolean debug = false;
        public Platform platform;

        public ApiKeyConfig(Platform platform) {
            this.platform = platform;
        }

        @Override
        public String getApiKey() {
            return apiKey;
        }

        @Override
        public String getAppId() {
            return appId;
        }

        public String getClientId() {
            return clientId;
        }

        @Override
        public Platform getName() {
            return platform;
        }

        @Override
        public boolean isConfigured() {
            // Unlike AppIdConfig, this state is derived on each call from apiKey, so calling
            // setAppId or setClientId alone does not make the entry configured.
            return StringUtils.isNotEmpty(apiKey);
        }

        @Override
        public boolean isDebug() {
            return debug;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        public void setApiKey(String apiKey) {
            this.apiKey = apiKey;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        @Override
        public String toString() {
            return "[ApiKeyPlatformConfig apiKey=" + apiKey
                    + " appId=" + appId + " clientId=" + clientId
                    + " platform=" + platform + "]";
        }
    }
}
