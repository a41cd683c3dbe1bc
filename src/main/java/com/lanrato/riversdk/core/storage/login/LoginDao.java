/*
 * Stores the SDK's login settings and session data through SharedPrefUtils in two named preference
 * stores. SP_NAME holds values kept across sessions, such as credentials, locale, orientation,
 * flags and account history. REALTIME_SP_NAME holds values written after each login, such as user
 * id, tokens, role info, current user type and bind state. Almost every method pairs one key
 * constant with one of those stores, so a value must be read from the store it was written to.
 * updateUserProfile and saveRoleInfo copy data into the UserInformation singleton and then write
 * one bundle to the realtime store, while saveLoginInfo, addAccount, removeAccount and getAccounts
 * keep a comma-joined history of username-password pairs.
 */
package com.lanrato.riversdk.core.storage.login;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SharedPrefUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.model.AccountCredential;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.KeyValueStore;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 登录相关内容数据
 */
public class LoginDao implements KeyValueStore {
    /**
     * Log tag passed to LogHelper by updateUserProfile.
     */
    public static final String TAG = "LoginDao";

    /**
     * Cap on the account history kept by addAccount: when three entries already exist, a new
     * account is prepended and only the first two old entries are kept, so the oldest is dropped.
     */
    public static final int MAX_ACCOUNTS = 3;

    /**
     * 非实时变化
     */
    protected static String SP_NAME = "RIVERSDK_LOGIN_SP_STORAGE";
    /**
     * 登录后实时变化
     */
    protected static String REALTIME_SP_NAME = "RIVERSDK_REALITIME_LOGIN_SP_STORAGE";

    /*
     * static shared preference key
     */
    private static final String PREF_AUTH_LOGIN = "PREF_AUTH_LOGIN";
    /**
     * This key is used in both stores: setUsername and getUsername work on SP_NAME,
     * setRealUsername and getRealUsername on REALTIME_SP_NAME, and the two values are independent
     * of each other.
     */
    private static final String PREF_USERNAME = "PREF_USERNAME";
    private static final String PREF_PWD = "PREF_PWD";
    private static final String PREF_APPLANGUAGE = "PREF_APPLANGUAGE";
    private static final String PREF_DEEPLINK_URL = "PREF_DEEPLINK_URL";
    private static final String PREF_DEEPLINK_FLAG = "PREF_DEEPLINK_FLAG";
    private static final String PREF_APPS = "PREF_APPS";

    private static final String PREF_FIRST_LOGINACCOUNT = "PREF_FIRST_LOGINACCOUNT";
    private static final String PREF_FIRST_USERID = "PREF_FIRST_USERID";

    private static final String PREF_THRID_PLATFORM = "PREF_THRID_PLATFORM";
    private static final String PREF_APP_LOCALE = "PREF_APP_LOCALE";
    /*
     * 记录是否第一次登录
     */
    private static final String PREF_FIRST_LOGON_FLAG = "PREF_FIRST_LOGON_FLAG";
    private static final String PREF_USERTYPE = "PREF_USERTYPE";
    private static final String PREF_CUSTOM_USERID = "PREF_CUSTOM_USERID";

    private static final String PREF_SCREEN_ORIENTATION = "PREF_SCREEN_ORIENTATION";
    private static final String PREF_GPID = "PREF_GPID";//google play id

    private static final String PREF_LOG_STATUS = "PREF_LOG_STATUS";//是否登录
    private static final String PREF_AUTO_LOGON_FLAG = "PREF_AUTO_LOGON_FLAG";//标记是否自动登录
    private static final String PREF_ACCOUNTS = "PREF_ACCOUNTS";//账号列表key（用户名-密码，以逗号拼接）

    //-----------------实时变化的key开始线↓-------------------
    private static final String PREF_ROLE_NAME = "PREF_ROLE_NAME";
    /**
     * The keys from here to PREF_ISBIND are written to REALTIME_SP_NAME, several only as bundle
     * entries from updateUserProfile and saveRoleInfo, so clearRealtimeStorage wipes all of them
     * together.
     */
    private static final String PREF_ROLE_LEVEL = "PREF_ROLE_LEVEL";
    private static final String PREF_SERVER_CODE = "PREF_SERVER_CODE";
    private static final String PREF_USERID = "PREF_USERID";
    private static final String PREF_BINDINGUSER = "PREF_BINDINGUSER";
    private static final String PREF_LOGINACCOUNT = "PREF_LOGINACCOUNT";
    private static final String PREF_GAME_TOKEN = "PREF_GAME_TOKEN";
    private static final String PREF_CUR_USERTYPE = "PREF_CUR_USERTYPE";//用于获取当前常见登录的类型
    private static final String PREF_LOGON_STATUS = "PREF_LOGON_STATUS";//是否登录
    private static final String PREF_LOGIN_TIMESTAMP = "PREF_LOGIN_TIMESTAMP";
    private static final String PREF_LOGIN_TOKEN = "PREF_LOGIN_TOKEN";
    private static final String PREF_ROLE_ID = "PREF_ROLE_ID";
    private static final String PREF_ISBIND = "PREF_ISBIND";//是否为正式账号
    //-----------------实时变化的key结束线↑-------------------

    public LoginDao() {
    }

    public void setAppLocale(Context context, int appLocale) {
        SharedPrefUtils.putInt(context, SP_NAME, PREF_APP_LOCALE, appLocale);
    }

    public int getAppLocale(Context context) {
        return SharedPrefUtils.getInt3(context, SP_NAME, PREF_APP_LOCALE, 0);
    }

    public void setScreenOrientation(Context context, int screenOrientation) {
        SharedPrefUtils.putInt(context, SP_NAME, PREF_SCREEN_ORIENTATION, screenOrientation);
    }


    public int getScreenOrientation(Context context) {
        // Passes -1 as the default here, while the other int getters in this class pass 0 or 1.
        return SharedPrefUtils.getInt3(context, SP_NAME, PREF_SCREEN_ORIENTATION, -1);
    }

    public void setThirdPlatform(Context context, String platformName) {
        SharedPrefUtils.putString(context, SP_NAME, PREF_THRID_PLATFORM, platformName);
    }

    public String getThirdPlatform(Context context) {
        return SharedPrefUtils.getString3(context, SP_NAME, PREF_THRID_PLATFORM, "");
    }

    public void setApps(Context context, String apps) {
        SharedPrefUtils.putString(context, SP_NAME, PREF_APPS, apps);
    }

    public String getApps(Context context) {
        return SharedPrefUtils.getString3(context, SP_NAME, PREF_APPS, "");
    }

    /**
     * 获取第一次登录用户的登录账号
     * @param context
     * @return
     */
    public String getFirstLoginAccount(Context context) {
        return SharedPrefUtils.getString3(context, SP_NAME, PREF_FIRST_LOGINACCOUNT, "");
    }

    /**
     * 获取第一次登录用户的userId
     * @param context
     * @return
     */
    public String getFirstUserId(Context context) {
        return SharedPrefUtils.getString3(context, SP_NAME, PREF_FIRST_USERID, "");
    }


    public void setAuthLogin(Context context, String authLogin) {
        SharedPrefUtils.putString(context, SP_NAME, PREF_AUTH_LOGIN, authLogin);
    }

    public String getAuthLogin(Context context) {
        return SharedPrefUtils.getString3(context, SP_NAME, PREF_AUTH_LOGIN, "");
    }

    public void setDeeplinkFlag(Context context, int flag) {
        SharedPrefUtils.putInt(context, SP_NAME, PREF_DEEPLINK_FLAG, flag);
    }

    public int getDeeplinkFlag(Context context) {
        return SharedPrefUtils.getInt3(context, SP_NAME, PREF_DEEPLINK_FLAG, 0);
    }
    public void setDeeplinkUrl(Context context, String deeplinkUrl) {
        SharedPrefUtils.putString(context, SP_NAME, PREF_DEEPLINK_URL, deeplinkUrl);
    }

    public String getDeeplinkUrl(Context context) {
        return SharedPrefUtils.getString3(context, SP_NAME, PREF_DEEPLINK_URL, "");
    }


    public void setFirstUserId(Context context, String oldUserId) {
        SharedPrefUtils.putString(context, SP_NAME, PREF_FIRST_USERID, oldUserId);
    }

    public void setFirstLoginAccount(Context context, String oldLoginAccount) {
        SharedPrefUtils.putString(context, SP_NAME, PREF_FIRST_LOGINACCOUNT, oldLoginAccount);
    }

    public void setUsername(Context context, String loginAccount) {
        SharedPrefUtils.putString(context, SP_NAME, PREF_USERNAME, loginAccount);
    }

    public void setPassword(Context context, String password) {
        SharedPrefUtils.putString(context, SP_NAME, PREF_PWD, password);
    }

    public void setRealUsername(Context context, String userName) {
        // Written to the realtime store, so clearRealtimeStorage discards it while the value from
        // setUsername in SP_NAME stays.
        SharedPrefUtils.putString(context, REALTIME_SP_NAME, PREF_USERNAME, userName);
    }

    public String getUsername(Context context) {
        return SharedPrefUtils.getString3(context, SP_NAME, PREF_USERNAME, "");
    }

    public String getRealUsername(Context context) {
        return SharedPrefUtils.getString3(context, REALTIME_SP_NAME, PREF_USERNAME, "");
    }

    public String getPassword(Context context) {
        return SharedPrefUtils.getString3(context, SP_NAME, PREF_PWD, "");
    }

    public String getAppLanguage(Context context) {
        return SharedPrefUtils.getString3(context, SP_NAME, PREF_APPLANGUAGE, "");
    }

    public void setAppLanguage(Context context, String appLanguage) {
        SharedPrefUtils.putString(context, SP_NAME, PREF_APPLANGUAGE, appLanguage);
    }

    public void setGpid(Context context, String gpid) {
        SharedPrefUtils.putString(context, SP_NAME, PREF_GPID, gpid);
    }

    public String getGpid(Context context) {
        return SharedPrefUtils.getString3(context, SP_NAME, PREF_GPID, "");
    }

    /**
     * Returns the raw string that setUserType stores in SP_NAME; the current-session type lives
     * under a different key in the realtime store, read by getCurUserType.
     */
    public String getUserTypeString(Context context) {
        return SharedPrefUtils.getString3(context, SP_NAME, PREF_USERTYPE, "");
    }

    public UserType getCurUserType(Context context) {
        // Passes NULL_TYPE's string as the default and converts the stored text through
        // UserType.toUserType; setRealtimeUserType and updateUserProfile are the writers of this
        // key.
        return UserType.toUserType(SharedPrefUtils.getString3(context, REALTIME_SP_NAME, PREF_CUR_USERTYPE, UserType.NULL_TYPE.toString()));
    }

    public void setBind(Context context, boolean isBind) {
        SharedPrefUtils.putBoolean(context, REALTIME_SP_NAME, PREF_ISBIND, isBind);
    }

    public boolean isBind(Context context) {
        // Stays false until setBind or updateUserProfile writes PREF_ISBIND.
        return SharedPrefUtils.getBoolean3(context, REALTIME_SP_NAME, PREF_ISBIND, false);
    }


    public void setUserId(Context context, String objectId) {
        SharedPrefUtils.putString(context, REALTIME_SP_NAME, PREF_USERID, objectId);
    }

    public String getUserId(Context context) {
        return SharedPrefUtils.getString3(context, REALTIME_SP_NAME, PREF_USERID, "");
    }


    public String getGameToken(Context context) {
        return SharedPrefUtils.getString3(context, REALTIME_SP_NAME, PREF_GAME_TOKEN, "");
    }

    public void setLogonStatus(Context context, boolean isLogin) {
        SharedPrefUtils.putBoolean(context, REALTIME_SP_NAME, PREF_LOGON_STATUS, isLogin);
    }

    public boolean isLogonStatus(Context context) {
        // updateUserProfile sets this to true; it is a separate flag from isLogStatus, which lives
        // in SP_NAME and survives clearRealtimeStorage.
        return SharedPrefUtils.getBoolean3(context, REALTIME_SP_NAME, PREF_LOGON_STATUS, false);
    }

    public String getLoginTimestamp(Context context) {
        return SharedPrefUtils.getString3(context, REALTIME_SP_NAME, PREF_LOGIN_TIMESTAMP, "");
    }

    //获取登录token
    public String getLoginToken(Context context) {
        return SharedPrefUtils.getString3(context, REALTIME_SP_NAME, PREF_LOGIN_TOKEN, "");
    }

    public void saveRoleInfo(Context context, String serverCode, String roleId, String roleName, String roleLevel) {
        // The four role values are first passed to the UserInformation setters as named, so other
        // code reading that singleton sees them without touching preferences.
        UserInformation.getInstance().setBirthday(serverCode);
        UserInformation.getInstance().setRealName(roleId);
        UserInformation.getInstance().setRechargeLevel(roleName);
        UserInformation.getInstance().setCountry(roleLevel);

        // All four keys go into the realtime store in one putBundle call and are read back one by
        // one by getServerCode, getRoleId, getRoleName and getRoleLevel.
        Bundle bundle = new Bundle();
        bundle.putString(PREF_SERVER_CODE, serverCode);
        bundle.putString(PREF_ROLE_ID, roleId);
        bundle.putString(PREF_ROLE_NAME, roleName);
        bundle.putString(PREF_ROLE_LEVEL, roleLevel);
        SharedPrefUtils.putBundle(context, REALTIME_SP_NAME, bundle);
    }

    public String getServerCode(Context context) {
        return SharedPrefUtils.getString3(context, REALTIME_SP_NAME, PREF_SERVER_CODE, "");
    }

    public String getRoleId(Context context) {
        return SharedPrefUtils.getString3(context, REALTIME_SP_NAME, PREF_ROLE_ID, "");
    }

    public String getRoleName(Context context) {
        return SharedPrefUtils.getString3(context, REALTIME_SP_NAME, PREF_ROLE_NAME, "");
    }

    public String getRoleLevel(Context context) {
        return SharedPrefUtils.getString3(context, REALTIME_SP_NAME, PREF_ROLE_LEVEL, "");
    }

    public void setCustomUserId(Context context, String customUserId) {
        SharedPrefUtils.putString(context, SP_NAME, PREF_CUSTOM_USERID, customUserId);
    }

    public String getCustomUserId(Context context) {
        return SharedPrefUtils.getString3(context, SP_NAME, PREF_CUSTOM_USERID, "");
    }

    public void setFirstLogonFlag(Context context, int flag) {
        SharedPrefUtils.putInt(context, SP_NAME, PREF_FIRST_LOGON_FLAG, flag);
    }

    public int getFirstLogonFlag(Context context) {
        // Defaults to 1 when nothing is stored, unlike the 0 default of the other int getters.
        return SharedPrefUtils.getInt3(context, SP_NAME, PREF_FIRST_LOGON_FLAG, 1);
    }


    public void setUserType(Context context, UserType mUserType) {
        // A null type is ignored, so the previously stored string is kept rather than cleared.
        if (null != mUserType) {
            SharedPrefUtils.putString(context, SP_NAME, PREF_USERTYPE, mUserType.toString());
        }
    }

    public void setRealtimeUserType(Context context, UserType mUserType) {
        if (null != mUserType) {
            SharedPrefUtils.putString(context, REALTIME_SP_NAME, PREF_CUR_USERTYPE, mUserType.toString());
        }
    }

    /**
     * Writes whatever keys the caller put in the bundle into SP_NAME, so that store can hold keys
     * beyond the constants declared here.
     */
    public void saveBundle(Context context, Bundle bundle) {
        SharedPrefUtils.putBundle(context, SP_NAME, bundle);
    }

    public void setLogStatus(Context context, boolean isLog) {
        // Kept in SP_NAME, so it is not reset by clearRealtimeStorage, unlike PREF_LOGON_STATUS.
        SharedPrefUtils.putBoolean(context, SP_NAME, PREF_LOG_STATUS, isLog);
    }

    public boolean isLogStatus(Context context) {
        return SharedPrefUtils.getBoolean3(context, SP_NAME, PREF_LOG_STATUS, false);
    }

    /**
     * 保存登录信息，包括了UserType
     **/
    public void saveLoginInfo(Context context, String userName, String password, UserType userType) {
        // Only NORMAL_TYPE logins with both a non-empty name and a non-empty password store
        // credentials and update the history; other types only record the user type and the
        // auto-logon flag.
        if (UserType.NORMAL_TYPE == userType) {
            if (StringUtils.isNotEmpty(userName) && StringUtils.isNotEmpty(password)) {
                setUsername(context, userName);
                setPassword(context, password);
                //记录历史三个账号
                addAccount(context, userName, password);
            }
        }
        // Runs on every call; with a null userType, setUserType writes nothing, but auto logon is
        // still set to true.
        setUserType(context, userType);
        //决定登录的时候是否自动登录
        setAutoLogon(context, true);
    }

    /**
     * 历史记录最新三条账号
     *
     * @param context 上下文
     * @param userName 用户名
     * @param password 密码
     */
    public void addAccount(Context context, String userName, String password) {
        // An empty name or password returns before reading the history, leaving it untouched.
        if(StringUtils.isEmpty(userName)||StringUtils.isEmpty(password)){
            return;
        }
        //格式：用户名-密码,用户名-密码,的形式
        String accounts = SharedPrefUtils.getString3(context, SP_NAME, PREF_ACCOUNTS, "");
        // Each entry is name-password, and entries are joined with a trailing comma, e.g.
        // "a-1,b-2,".
        String user = userName + "-" + password;
        String newAccounts = null;
        if (StringUtils.isNotEmpty(accounts)) {
            // Java's split drops trailing empty strings, so "a-1,b-2," yields exactly two entries.
            String[] accountArr = accounts.split(",");
            if (accountArr == null || accountArr.length == 0) {
                newAccounts = user + ",";
                return;
            } else {
                boolean needAdd = true;
                for (String account : accountArr) {
                    // The limit of 2 splits only on the first hyphen, so "bob-x-y" gives name
                    // "bob" and password "x-y".
                    String[] accountODJ = account.split("-", 2);
                    String accountUserName = accountODJ[0];
                    String accountPassword = accountODJ[1];
                    if (accountUserName.equals(userName)) {
                        if (!accountPassword.equals(password)) {
                            // Example: history "a-1,b-2," with a and 9 becomes "a-9,b-2,"; the
                            // entry keeps its place instead of moving to the front.
                            newAccounts = accounts.replace(account, user);
                        }
                        // A matching name stops the search whatever the password, so one name
                        // never appears twice in the history.
                        needAdd = false;
                        break;
                    }
                }
                if (needAdd) {
                    //历史记录没有存储三条账号、存储accounts和userName和password相关的值
                    if (accountArr.length < MAX_ACCOUNTS) {
                        // Example: history "b-2," with d and 4 becomes "d-4,b-2,"; the newest
                        // account is always first.
                        newAccounts = user + "," + accounts;
                    } else {
                        //重新生成String Accounts
                        StringBuffer sb = new StringBuffer();
                        sb.append(user);
                        sb.append(",");
                        for (int j = 0; j < MAX_ACCOUNTS - 1; j++) {
                            sb.append(accountArr[j]);
                            sb.append(",");
                        }
                        newAccounts = sb.toString();
                    }
                }
            }
        } else {
            // With no history yet, the result is a single entry such as "d-4,".
            newAccounts = user + ",";
        }

        SharedPrefUtils.putString(context, SP_NAME, PREF_ACCOUNTS, newAccounts);
    }


    /**
     * 删除包含指定用户名的账号记录
     *
     * @param context
     * @param username
     */
    public void removeAccount(Context context, String username) {
        //从SharePreference中获取最新三条历史记录
        String accounts = SharedPrefUtils.getString3(context, SP_NAME, PREF_ACCOUNTS, "");
        // With no stored history, nothing is written.
        if (StringUtils.isNotEmpty(accounts)) {
            String[] accountArr = accounts.split(",");
            //重新生成String Accounts
            if (!(accountArr == null || accountArr.length == 0)) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < accountArr.length; i++) {
                    // Matching on the name plus a hyphen keeps similar names: removing "a" from
                    // "a-1,ab-2," leaves "ab-2,".
                    if (!accountArr[i].startsWith(username + "-")) {
                        sb.append(accountArr[i]);
                        sb.append(",");
                    }
                }
                // The rebuilt string is written even when no entry matched, and becomes "" when
                // every entry is removed.
                SharedPrefUtils.putString(context, SP_NAME, PREF_ACCOUNTS, sb.toString());
            }
        }
    }


    /**
     * 获取账号列表accounts
     *
     * @param context
     * @return
     */
    public ArrayList<AccountCredential> getAccounts(Context context) {
        //格式：用户名-密码,用户名-密码,的形式
        String accounts = SharedPrefUtils.getString3(context, SP_NAME, PREF_ACCOUNTS, "");
        // Entries come back in stored order, newest first as addAccount builds them; with no
        // history the list is empty.
        ArrayList<AccountCredential> accountList = new ArrayList<AccountCredential>();
        if (StringUtils.isNotEmpty(accounts)) {
            String[] accountArr = accounts.split(",");
            if (accountArr == null || accountArr.length == 0) {
                return accountList;
            } else {
                for (int i = 0; i < accountArr.length; i++) {
                    // Parsed the same way as in addAccount, splitting only at the first hyphen so
                    // the password may contain hyphens.
                    String[] accountODJ = accountArr[i].split("-", 2);
                    String accountUserName = accountODJ[0];
                    String accountPassword = accountODJ[1];
                    AccountCredential accountCredential = new AccountCredential(accountUserName, accountPassword);
                    accountList.add(accountCredential);
                }
            }
        }
        return accountList;
    }

    /**
     * 是否自动登录
     *
     * @param context
     * @param isAutoLogon 是否自动登录
     */
    public void setAutoLogon(Context context, boolean isAutoLogon) {
        // saveLoginInfo sets this to true after every save; isAutoLogon returns false until then.
        SharedPrefUtils.putBoolean(context, SP_NAME, PREF_AUTO_LOGON_FLAG, isAutoLogon);
    }

    /**
     * 获取是否自动登录
     *
     * @param context
     * @return
     */
    public boolean isAutoLogon(Context context) {
        return SharedPrefUtils.getBoolean3(context, SP_NAME, PREF_AUTO_LOGON_FLAG, false);
    }

    /**
     * 清空授权登录状态
     */
    public void clearAuthLogin(Context context) {
        // Removes only this one key from SP_NAME; the other login settings remain.
        SharedPrefUtils.removeKey(context, SP_NAME, PREF_AUTH_LOGIN);
    }

    public void clearRealtimeStorage(Context context) {
        // Empties the whole realtime store, including user id, tokens, role info, bind state,
        // logon status and the realtime username, while SP_NAME is left intact.
        SharedPrefUtils.clear(context, REALTIME_SP_NAME);
    }


    public void setValue(Context context, String key, Object value) {
        // Same type dispatch as setRealtimeValue but targeting SP_NAME.
        putValue(context, SP_NAME, key, value);
    }

    public void setRealtimeValue(Context context, String key, Object value) {
        putValue(context, REALTIME_SP_NAME, key, value);
    }

    public void setRealtimeBundle(Context context, Bundle bundle) {
        SharedPrefUtils.putBundle(context, REALTIME_SP_NAME, bundle);
    }
    /**
     * Only String, Integer and Boolean values are written; a null value or any other type, such as
     * Long or Float, is ignored without an error.
     */
    protected void putValue(Context context, String storageName, String key, Object value) {
        if (null != value) {
            if (value instanceof String) {
                SharedPrefUtils.putString(context, storageName, key, value.toString());
            } else if (value instanceof Integer) {
                SharedPrefUtils.putInt(context, storageName, key, (Integer) value);
            } else if (value instanceof Boolean) {
                SharedPrefUtils.putBoolean(context, storageName, key, (Boolean) value);
            }
        }
    }

    /**
     * 保存用户数据
     * @param context
     * @param userType
     * @param dataObject data段核心数据
     */
    public void updateUserProfile(Context context, UserType userType,
                                  JSONObject dataObject) {
        // A null payload returns before any state changes, so UserInformation and the realtime
        // store keep their earlier values.
        if(dataObject == null){
            return;
        }
        if(dataObject.optString("ID")== null || dataObject.optString("LOGIN_ACCOUNT")==null){
            LogHelper.e(TAG, "updateUserProfile:important params is null");
            return;
        }
        LogHelper.i(TAG, "updateUserProfile userId:" + dataObject.optString("ID"));

        // 统一信息，以便其他地方都能获取数据
        String userId = dataObject.optString("ID");
        // The ID goes to two UserInformation setters and LOGIN_ACCOUNT to two more, all as named,
        // so other code can read the profile from that singleton.
        UserInformation.getInstance().setOpenId(userId);
        UserInformation.getInstance().setPhone(userId);
        String bindingUser = dataObject.optString("BINDING_USER");
        UserInformation.getInstance().setRoleId(bindingUser);
        //LoginAccount
        String loginAccount = dataObject.optString("LOGIN_ACCOUNT");
        UserInformation.getInstance().setSessionToken(loginAccount);
        UserInformation.getInstance().setEmail(loginAccount);
        String gameToken = dataObject.optString("GAME_TOKEN");
        String loginToken = dataObject.optString("LOGIN_TOKEN");
        UserInformation.getInstance().setAccountName(gameToken);
        UserInformation.getInstance().setAvatarUrl(loginToken);
        String timestamp = dataObject.optString("TIMESTAMP");
        UserInformation.getInstance().setNickname(timestamp);
        // The logged-in flag is set before the bind state is worked out below.
        UserInformation.getInstance().setLoggedInFlag(true);
        if (userType != null) {
            UserInformation.getInstance().setUserType(userType);
        }

        boolean isBind = false;
        // org.json's optInt gives 0 for a missing key. IS_BINDING 1 makes BINDING_USER replace the
        // login account, both as the session token and in the stored bundle, and marks the account
        // bound. Otherwise USER_TYPE 0, including a missing USER_TYPE, also counts as bound.
        // Example: IS_BINDING 0 with USER_TYPE 2 leaves isBind false.
        int isBinding = dataObject.optInt("IS_BINDING");
        if (isBinding == 1) {
            loginAccount = bindingUser;
            UserInformation.getInstance().setSessionToken(loginAccount);
            isBind = true;
        } else {
            int userTypeFromServer = dataObject.optInt("USER_TYPE");
            if (userTypeFromServer == 0) {
                isBind = true;
            }
        }
        UserInformation.getInstance().setLoginState(isBind);
        // All fields go into the realtime store in one putBundle call; PREF_LOGON_STATUS is stored
        // true, so isLogonStatus returns true afterwards.
        Bundle bundle = new Bundle();
        bundle.putString(PREF_USERID, userId);
        bundle.putString(PREF_BINDINGUSER, bindingUser);
        bundle.putString(PREF_LOGINACCOUNT, loginAccount);
        bundle.putBoolean(PREF_LOGON_STATUS, true);
        bundle.putString(PREF_LOGIN_TOKEN, loginToken);
        bundle.putString(PREF_GAME_TOKEN, gameToken);
        bundle.putString(PREF_LOGIN_TIMESTAMP, timestamp);
        // With a null userType the current-type key is not written, so a value from an earlier
        // login remains.
        if (userType != null) {
            bundle.putString(PREF_CUR_USERTYPE, userType.toString());
        }
        bundle.putBoolean(PREF_ISBIND, isBind);
        SharedPrefUtils.putBundle(context, REALTIME_SP_NAME, bundle);
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return 0;
    }

    @Override
    public void setInt(Context context, String key, int value) {

    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return 0;
    }

    @Override
    public void setLong(Context context, String key, long value) {

    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return false;
    }

    @Override
    public void setBool(Context context, String key, boolean value) {

    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return null;
    }

    @Override
    public void setString(Context context, String key, String value) {

    }

    @Override
    public void setBundle(Context context, Bundle bundle) {

    }
}
