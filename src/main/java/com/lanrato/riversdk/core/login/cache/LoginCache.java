/*
 * Wraps a login result JSON together with its login type and unique id, and reads the token and a
 * seconds timestamp from the result's nested "data" object. Each string reader falls back to an
 * empty string when the result or its "data" object is absent. isExpired treats a missing or
 * unparseable timestamp as expired, so callers need no null checks on these getters. The Builder
 * lets the file cache assemble an instance from decrypted JSON in a chained call.
 */
package com.lanrato.riversdk.core.login.cache;

import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONObject;

/**
 * Login缓存信息封装
 *
 * 包含登录相关的出参信息
 *
 */
public class LoginCache {
    // 12 * 3600
    private static final long EXPIRE_SECONDS = 43200L;

    private UserType loginType;
    private String loginUniqueId;
    private JSONObject loginResult;

    private LoginCache() {

    }

    public LoginCache(UserType loginType, String loginUniqueId, JSONObject loginResult) {
        this.loginType = loginType;
        this.loginUniqueId = loginUniqueId;
        this.loginResult = loginResult;
    }


    /**
     * optString yields an empty string when LOGIN_TOKEN is absent, so every path here returns
     * non-null.
     */
    public String getLoginToken() {
        if(loginResult == null) {
            return "";
        }

        JSONObject dataJson = loginResult.optJSONObject("data");
        if(dataJson != null) {
            return dataJson.optString("LOGIN_TOKEN");
        }

        return "";
    }

    /**
     * Returned as the raw string; isExpired parses this same TIMESTAMP value as whole seconds.
     */
    public String getTimestamp() {
        if(loginResult == null) {
            return "";
        }

        JSONObject dataJson = loginResult.optJSONObject("data");
        if(dataJson != null) {
            return dataJson.optString("TIMESTAMP");
        }

        return "";
    }

    public JSONObject getLoginResult() {
        return loginResult;
    }

    public UserType getLoginType() {
        return loginType;
    }

    public String getLoginUniqueId() {
        return loginUniqueId;
    }

    /**
     * 判断是否过期
     *
     * @return
     */
    public boolean isExpired() {
        if(loginResult == null) {
            return true;
        }

        // Stays 0 when "data" is missing or parsing fails, for example an empty TIMESTAMP makes
        // Long.parseLong throw, and the check below turns 0 into expired.
        long loginTimestamp = 0L;
        try {
            JSONObject dataJson = loginResult.optJSONObject("data");
            if(dataJson != null) {
                loginTimestamp = Long.parseLong(dataJson.optString("TIMESTAMP"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(loginTimestamp == 0) {
            return true;
        }

        // Compares in seconds: with TIMESTAMP 1000 and a current time of 44200 s the age is 43200,
        // which reaches EXPIRE_SECONDS and counts as expired, while an age of 43199 is still
        // valid.
        if((System.currentTimeMillis() / 1000L) - loginTimestamp >= EXPIRE_SECONDS) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public String toString() {
        return "LoginCache{" +
                "loginType=" + loginType +
                "loginUniqueId=" + loginUniqueId +
                ", loginResult=" + loginResult +
                '}';
    }

    /**
     * Each setter returns this for chaining; any field left unset reaches the constructor as null.
     */
    public static final class Builder {
        private UserType loginType;
        private String loginUniqueId;
        private JSONObject loginResult;

        public Builder() {
        }

        public LoginCache build() {
            return new LoginCache(loginType, loginUniqueId, loginResult);
        }

        public Builder setLoginResult(JSONObject loginResult) {
            this.loginResult = loginResult;
            return this;
        }

        public Builder setLoginType(UserType userType) {
            this.loginType = userType;
            return this;
        }

        public Builder setLoginUniqueId(String loginUniqueId) {
            this.loginUniqueId = loginUniqueId;
            return this;
        }
    }
}
