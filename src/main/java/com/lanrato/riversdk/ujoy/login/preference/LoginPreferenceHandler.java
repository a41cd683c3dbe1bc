/*
 * Facade for Ujoy login flows that maps login type, credentials, auto-login, profile, device ID
 * and clearing onto one LoginDao object. It builds its own LoginDao rather than using AccountDao's
 * instance, so state held in that object's fields is not shared between the two.
 */
package com.lanrato.riversdk.ujoy.login.preference;

import android.content.Context;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.storage.login.LoginDao;

import org.json.JSONObject;

/**
 * Ujoy 登录信息的存取，落在 LoginDao 的 SharedPreferences 上
 */
public class LoginPreferenceHandler {

    private static final LoginPreferenceHandler instance = new LoginPreferenceHandler();

    private final LoginDao loginDao = new LoginDao();

    public static LoginPreferenceHandler getInstance() {
        return instance;
    }

    public String getLoginType(Context context) {
        // Returns the stored user type in its string form, as LoginDao reports it.
        return loginDao.getUserTypeString(context);
    }

    public String getUserName(Context context) {
        return loginDao.getUsername(context);
    }

    public String getPassword(Context context) {
        return loginDao.getPassword(context);
    }

    public boolean canAutoLogin(Context context) {
        return loginDao.isAutoLogon(context);
    }

    public void setAutoLogin(Context context, boolean autoLogin) {
        loginDao.setAutoLogon(context, autoLogin);
    }

    public void saveLoginType(Context context, UserType userType) {
        loginDao.setUserType(context, userType);
    }

    public void saveUserInfo(Context context, UserType userType, JSONObject data) {
        // Stores the profile data together with the user type it belongs to.
        loginDao.updateUserProfile(context, userType, data);
    }

    public void saveLoginAccount(Context context, String userName, String password, UserType userType) {
        // Saves name, password and type in one call, whereas saveLoginType stores only the type.
        loginDao.saveLoginInfo(context, userName, password, userType);
    }

    // 游客登录的设备ID，之后由 SDKInformation.getCachedOaid 读回
    public void saveDeviceLoginId(Context context, String id) {
        loginDao.setGpid(context, id);
    }

    public void clearUserInfo(Context context) {
        // Delegates to clearRealtimeStorage; what it clears is decided by LoginDao.
        loginDao.clearRealtimeStorage(context);
    }
}
