/*
 * Builds parameter maps that describe in-app web pages. Each map carries the page address under
 * "url" plus the values that page expects. The values come from the UserInformation and
 * SDKInformation singletons, from the device, and for the store page from role data saved in
 * PurchaseStore. The store, bind and account pages are reached through a login address: the target
 * address and its own query are built first with WebViewUtil.appendParams, then passed as
 * "forward" along with a token md5(userName + time + PASSPORTKEY) and the same time as timeStamp.
 * The store and account maps are passed through RequestEntity.obtain and rebuilt with string
 * values, while the other builders return their values as put.
 */
package com.lanrato.riversdk.ujoy.passport;

import android.app.Activity;
import android.os.Build;

import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.dao.PurchaseStore;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.ujoy.purchase.UjoyUrlConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 用于组装跳转链接参数
 */
public class WebParamsWrapper {

    public static final String TAG = "UjoyWebParamsWrapper";
    /**
     * Sent as "origin" by buildChatParams, buildStoreParams, buildBindParams (inside the forward
     * address) and buildSupportParams.
     */
    public static final String ORIGIN = "sdk";

    public static Map<String, Object> buildChatParams(Activity activity) {
        String userName = UserInformation.getInstance().getSessionToken();
        // The getBirthday value is sent as serverId. buildChatParamsWithDomain, buildBindParams,
        // buildAccountParams and buildSupportParams read serverId the same way.
        String serverId = UserInformation.getInstance().getBirthday();
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String time = CommonUtils.getTimeMillisString();
        // The getRiskLevel value goes out as lang here, and as zone or language in several other
        // builders.
        String lang = UserInformation.getInstance().getRiskLevel();

        String passportKey = SDKInformation.getInstance().getConfigMap().getStringData("PASSPORTKEY");
        Md5Util.md5(userName + time + passportKey);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("url", "https://chat.acme-publisher.example/v2/");
        params.put("loginAccount", userName);
        params.put("lang", lang);
        params.put("gameId", productId);
        params.put("domain", "3");
        params.put("sdkToken", "android-app");
        params.put("serverId", serverId);
        params.put("origin", ORIGIN);
        // sdkTokenData starts with the installed app's package name followed by a fixed path, so
        // its value differs between apps that embed this code.
        params.put("sdkTokenData", activity.getPackageName() + "/http/www.acme-publisher.example/kfchat");
        return params;
    }

    /**
     * Targets the same chat address as buildChatParams, but uses the caller's domain and omits
     * lang, origin and any timestamp.
     */
    public static Map<String, Object> buildChatParamsWithDomain(Activity activity, String domain) {
        String userName = UserInformation.getInstance().getSessionToken();
        String serverId = UserInformation.getInstance().getBirthday();
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("url", "https://chat.acme-publisher.example/v2/");
        params.put("loginAccount", userName);
        params.put("gameId", productId);
        params.put("serverId", serverId);
        params.put("domain", domain);
        params.put("sdkToken", "android-app");
        params.put("sdkTokenData", activity.getPackageName() + "/http/www.acme-publisher.example/kfchat");
        return params;
    }

    /**
     * The store page is not opened directly. Its address and query become the forward value of a
     * login request, so the page loads after the session token is checked.
     */
    public static Map<String, Object> buildStoreParams(Activity activity) {
        // 本地保存的角色信息
        PurchaseStore localPurchase = new PurchaseStore();
        Map<String, Object> params = new HashMap<String, Object>();

        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String passportKey = SDKInformation.getInstance().getConfigMap().getStringData("PASSPORTKEY");

        // The server and role values come from PurchaseStore through the application context, not
        // from UserInformation as in the other builders. This page therefore reflects the role
        // data that was saved locally.
        String serverId = localPurchase.getServerCode(activity.getApplicationContext());
        String roleId = localPurchase.getRoleId(activity.getApplicationContext());
        String roleName = localPurchase.getRoleName(activity.getApplicationContext());
        String roleLevel = localPurchase.getRoleLevel(activity.getApplicationContext());

        String userName = UserInformation.getInstance().getSessionToken();
        String time = CommonUtils.getTimeMillisString();

        params.put("gameId", productId);
        params.put("gameCode", gameCode);
        params.put("language", UserInformation.getInstance().getRiskLevel());
        params.put("devicePlate", SDKInformation.getInstance().getDevicePlatform());
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("roleLevel", roleLevel);
        params.put("loginAccount", userName);
        // apiLevel is put as a String here, while buildBindParams and buildAccountParams put the
        // int itself.
        params.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));
        params.put("version", WebViewUtil.getAndroidVersionFlag());
        params.put("origin", ORIGIN);

        String forwardUrl = "https://shop.acme-publisher.example/mobile";
        // appendParams folds the store fields into the query of the store address. The map is then
        // cleared so it can be reused for the login fields, which leaves the role values
        // travelling only inside forward.
        forwardUrl = WebViewUtil.appendParams(forwardUrl, params);
        params.clear();

        // The token is md5(userName + time + passportKey), and the same time string is sent as
        // timeStamp so the server can recompute it. For example, user "u1", time "123" and key "k"
        // hash "u1123k".
        String token = Md5Util.md5(userName + time + passportKey);
        params.clear();
        params.put("url", "https://login.acme-publisher.example/" + UjoyUrlConfig.LOGIN_URL);
        params.put("loginName", userName);
        params.put("token", token);
        params.put("timeStamp", time);
        params.put("zone", UserInformation.getInstance().getRiskLevel());
        params.put("forward", forwardUrl);
        params.put("serverId", serverId);
        params.put("gameId", productId);

        // The loop below reads from entity after params has been cleared, so it relies on obtain
        // returning a map separate from params.
        HashMap entity = RequestEntity.obtain(params);
        params.clear();
        // 请求参数的值统一转为字符串
        for (Map.Entry entry : (Set<Map.Entry>) entity.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            // Null values are dropped and every other value is stored as its toString, so a
            // missing role value leaves the key out rather than sending null.
            if (value != null) {
                params.put(key, value.toString());
            }
        }

        return params;
    }

    /**
     * Builds the bind page through the login redirect. The outer map carries only the login fields
     * and forward, with no serverId or gameId, and is returned without string conversion.
     */
    public static Map<String, Object> buildBindParams(Activity activity) {
        Map<String, Object> newParam = new HashMap<String, Object>();
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String zone = UserInformation.getInstance().getRiskLevel();
        String country = SDKInformation.getInstance().getCountry();
        String serverId = UserInformation.getInstance().getBirthday();
        String time = CommonUtils.getTimeMillisString();
        String devicePlate = SDKInformation.getInstance().getDevicePlatform();
        String userName = UserInformation.getInstance().getSessionToken();
        String passportKey = SDKInformation.getInstance().getConfigMap().getStringData("PASSPORTKEY");

        Map<String, Object> forwardParams = new HashMap<String, Object>();
        StringBuffer forwardUrlSB = new StringBuffer("https://login.acme-publisher.example/index/bind");
        forwardParams.put("devicePlate", devicePlate);
        forwardParams.put("gameId", productId);
        forwardParams.put("serverId", serverId);
        forwardParams.put("zone", zone);
        forwardParams.put("country", country);
        forwardParams.put("userName", userName);
        forwardParams.put("origin", ORIGIN);
        // Put as an Integer. Its text form in the query is left to appendParams.
        forwardParams.put("apiLevel", Build.VERSION.SDK_INT);
        forwardParams.put("version", WebViewUtil.getAndroidVersionFlag());
        String forwardUrl = WebViewUtil.appendParams(forwardUrlSB.toString(), forwardParams);
        forwardParams.clear();


        // Same token formula as the store and account pages. The timeStamp sent below must be this
        // same time value for the server to match it.
        String token = Md5Util.md5(userName + time + passportKey);
        newParam.put("url", "https://login.acme-publisher.example/" + UjoyUrlConfig.LOGIN_URL);
        newParam.put("loginName", userName);
        newParam.put("token", token);
        newParam.put("timeStamp", time);
        newParam.put("zone", zone);
        newParam.put("forward", forwardUrl);

        return newParam;
    }

    /**
     * Builds the account page through the login redirect. It is the only builder that adds
     * reviewState and the combined params field.
     */
    public static Map<String, Object> buildAccountParams(Activity activity) {
        Map<String, Object> newParam = new HashMap<String, Object>();

        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String zone = UserInformation.getInstance().getRiskLevel();
        String country = SDKInformation.getInstance().getCountry();
        String serverId = UserInformation.getInstance().getBirthday();
        // roleId, roleName and roleLevel are read from getRealName, getPhone and getEmail
        // respectively.
        String roleId = UserInformation.getInstance().getRealName();
        String roleName = UserInformation.getInstance().getPhone();
        String roleLevel = UserInformation.getInstance().getEmail();
        String time = CommonUtils.getTimeMillisString();
        String devicePlate = SDKInformation.getInstance().getDevicePlatform();
        String userName = UserInformation.getInstance().getSessionToken();
        String passportKey = SDKInformation.getInstance().getConfigMap().getStringData("PASSPORTKEY");

        // Joins three values with "*". For example, user "u1", product "100" and server "7" give
        // "u1*100*7". A null part appears as the text "null".
        String params = userName + "*" + productId + "*" + serverId;

        Map<String, Object> forwardParams = new HashMap<String, Object>();
        StringBuffer forwardUrlSB = new StringBuffer("https://login.acme-publisher.example/index/account");
        forwardParams.put("devicePlate", devicePlate);
        forwardParams.put("gameId", productId);
        forwardParams.put("serverId", serverId);
        forwardParams.put("roleId", roleId);
        forwardParams.put("roleName", roleName);
        forwardParams.put("roleLevel", roleLevel);
        forwardParams.put("zone", zone);
        forwardParams.put("country", country);
        forwardParams.put("userName", userName);
        forwardParams.put("params", params);
        forwardParams.put("apiLevel", Build.VERSION.SDK_INT);
        forwardParams.put("version", WebViewUtil.getAndroidVersionFlag());
        String forwardUrl = WebViewUtil.appendParams(forwardUrlSB.toString(), forwardParams);
        forwardParams.clear();


        String token = Md5Util.md5(userName + time + passportKey);
        newParam.put("url", "https://login.acme-publisher.example/" + UjoyUrlConfig.LOGIN_URL);
        newParam.put("loginName", userName);
        newParam.put("token", token);
        newParam.put("timeStamp", time);
        newParam.put("zone", zone);
        newParam.put("serverId", serverId);
        newParam.put("gameId", productId);
        // reviewState is put as the Integer 1 and becomes the string "1" after the conversion loop
        // below.
        newParam.put("reviewState", 1);
        newParam.put("forward", forwardUrl);

        // Like buildStoreParams, this reads entity after newParam is cleared, keeps only non-null
        // values and converts each one to a string.
        HashMap entity = RequestEntity.obtain(newParam);
        newParam.clear();
        // 请求参数的值统一转为字符串
        for (Map.Entry entry : (Set<Map.Entry>) entity.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value != null) {
                newParam.put(key, value.toString());
            }
        }

        return newParam;
    }

    /**
     * Builds the help page as a direct link with no token or signature. zone is taken from
     * SDKInformation.getLanguage here instead of getRiskLevel, and includeName is fixed to
     * "submit".
     */
    public static Map<String, Object> buildSupportParams(Activity activity) {
        Map<String, Object> params = new HashMap<String, Object>();

        String serverId = UserInformation.getInstance().getBirthday();
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        UserInformation.getInstance().getOpenId();
        String userName = UserInformation.getInstance().getSessionToken();

        String forwardUrl = "https://help.acme-publisher.example/";

        params.put("url", forwardUrl);
        params.put("devicePlate", SDKInformation.getInstance().getDevicePlatform());
        params.put("origin", ORIGIN);
        params.put("gameId", productId);
        params.put("zone", SDKInformation.getInstance().getLanguage());
        params.put("country", SDKInformation.getInstance().getCountry());
        params.put("includeName", "submit");
        params.put("serverId", serverId);
        params.put("userName", userName);
        params.put("sdkToken", "android-app");
        params.put("sdkTokenData", activity.getPackageName() + "/http/www.acme-publisher.example/kfchat");
        return params;
    }


    /**
     * 组装客服服务页面的跳转参数
     */
    public static Map<String, Object> buildServiceParams(Activity activity, String includeName) {
        Map<String, Object> params = new HashMap<String, Object>();
        String productCode = SDKInformation.getInstance().getConfigMap().getStringData("PTCODE");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        // PTCODE is replaced by its MD5, so the raw code is never sent and every signature below
        // hashes this hash rather than PTCODE itself.
        productCode = Md5Util.md5(productCode);
        String userid = UserInformation.getInstance().getOpenId();
        String username = UserInformation.getInstance().getSessionToken();
        String language = SDKInformation.getInstance().getLanguage();
        String country = SDKInformation.getInstance().getCountry();
        String timeStamp = CommonUtils.getTimeMillisString();
        String devicePlate = SDKInformation.getInstance().getDevicePlatform();
        params.put("url", "https://auth.acme-publisher.example/toService.do");
        params.put("includeName", includeName);
        String sign;
        // When StringUtils reports the openId as empty, the sign is md5(md5(PTCODE) + timeStamp)
        // and userId is left out. Otherwise the openId sits between the two parts of the hash and
        // is also sent as userId, so the server can tell which formula to check by whether userId
        // is present.
        if (StringUtils.isEmpty(userid)){
            sign = Md5Util.md5(productCode + timeStamp);
        }else {
            sign = Md5Util.md5(productCode + userid + timeStamp);
            params.put("userId", userid);
        }

        params.put("language", language);
        params.put("country", country);
        params.put("gameCode", gameCode);
        params.put("sign", sign);
        params.put("timeStamp", timeStamp);

        params.put("devicePlate", devicePlate);
        params.put("userName", username);

        return params;
    }


    /**
     * This builder and the two after it return fixed pages carrying only zone and device "1". None
     * of them reads the session token or signs anything.
     */
    public static Map<String, Object> buildForgetPwdParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("url","https://login.acme-publisher.example/index/forgetPwd");
        params.put("zone", UserInformation.getInstance().getRiskLevel());
        params.put("device", "1");
        return params;
    }
    public static Map<String, Object> buildTermsParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("url","https://portal.acme-publisher.example/terms");
        params.put("zone", UserInformation.getInstance().getRiskLevel());
        params.put("device", "1");
        return params;
    }
    public static Map<String, Object> buildPrivacyParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("url","https://portal.acme-publisher.example/privacy");
        params.put("zone", UserInformation.getInstance().getRiskLevel());
        params.put("device", "1");
        return params;
    }
}
