/*
 * Stores, loads and clears the single serialised AuthInfo through LoginDao, using AuthInfo.toJson
 * and fromJson as the string format. Errors while serialising or storing are logged, not thrown.
 * Loading returns null when nothing is stored or the stored JSON cannot be restored.
 */
package com.lanrato.riversdk.core.login.info;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.storage.login.LoginDao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AuthInfo管理类，对AuthInfo提供统一的管理控制操作
 */

public class AuthInfoManager {
    private static final String TAG = "AuthInfoManager";

    /**
     * 登录授权后落盘相关Auth信息，以便后续复用
     * @param context
     * @param authInfo
     */
    public static void updateCacheToken(Context context, AuthInfo authInfo) {
        LogHelper.d(TAG, "updateCacheToken uid=" + authInfo.getUid());

        try {
            JSONObject authLoginObject = authInfo.toJson();
            LoginDao modelDao = new LoginDao();
            // The stored value is the whole AuthInfo JSON string, which loadCachedAuthToken later
            // parses back.
            modelDao.setAuthLogin(context, authLoginObject.toString());
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }
    }


    /**
     * 本地缓存中获取AuthInfo
     *
     * @return
     */
    public static AuthInfo loadCachedAuthToken(Context context) {
        LoginDao modelDao = new LoginDao();
        String currentAuthInfoStr = modelDao.getAuthLogin(context);

        if (StringUtils.isNotEmpty(currentAuthInfoStr)) {
            LogHelper.d(TAG, "loadCachedAuthToken current authToken exist!");
            try {
                JSONObject jsonObject = new JSONObject(currentAuthInfoStr);
                AuthInfo cachedAuthInfo = AuthInfo.fromJson(jsonObject);

                return cachedAuthInfo;
            } catch (JSONException e) {
                LogHelper.exception(TAG, e);
            }
        }

        return null;
    }

    /**
     * 清理本地缓存的AuthInfo
     */
    public static void clearAuthInfo(Context context) {
        LogHelper.d(TAG, "clearAuthInfo");
        LoginDao modelDao = new LoginDao();
        modelDao.clearAuthLogin(context);
    }
}
