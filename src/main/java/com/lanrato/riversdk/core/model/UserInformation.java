/*
 * Holds the current user's state as a lazily loaded cache over LoginDao and PurchaseStore. Most
 * getters return a field when it is set; otherwise they read the value from LoginDao with the
 * application context and keep it. Most int fields use -1 as the not-loaded marker; the field read
 * by getAgeGroup uses -99, and the one read by getLoginCountCache uses 0. Some setters write both
 * the field and the store, while others change only memory. resetUser and clearUser drop the
 * cached login state and clear parts of the stored state.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.dao.PurchaseStore;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.storage.login.LoginDao;

/**
 * 1用户信息
 *
 */
public class UserInformation {

    public final static String TAG = "UserInformation";
    private static volatile UserInformation instance;





    /**
     * Zero-length array used only as the monitor for getInstance's double-checked locking.
     */
    private static byte[] lock = new byte[0];

    private boolean loggedIn = false;

    private UserType userType = null;// 用户类型


    /**
     * Tri-state: -1 means not yet read from storage, 1 means logged in and 0 means not logged in.
     * See isLoggedIn and setLoggedInFlag.
     */
    private int loginFlag = -1;

    private String openId = "";
    private String accountName = "";
    private String nickname = "";
    private String avatarUrl = "";
    private String sessionToken = "";
    private String refreshToken = "";
    private String realName = "";
    private String email = "";
    private String phone = "";
    private String birthday = "";
    private String country = "";
    private int loginCount = 0;
    private String language = "";
    private String roleId = "";
    private int vipLevel = -1;
    private int rechargeLevel = -1;
    private int purchaseFlag = -1;// 是否预注册
    private int ageGroup = -1;
    /**
     * Uses -99 as its not-loaded marker, unlike the -1 used by the other int caches.
     */
    private int riskLevel = -99;
    private String pendingOrderId = "";
    private String lastOrderId = "";

    /**
     * Null means not loaded; getPurchaseData then reads it from PurchaseStore.
     */
    private StorePurchaseData purchaseData;
    private PurchaseStore purchaseDao;
    private LoginDao platformHelper;

    private UserInformation() {

        platformHelper = new LoginDao();
        purchaseDao = new PurchaseStore();
    }


    /**
     * Set by initContext or lazily by getContext. Only an application context is stored here.
     */
    private Context appContext;// application

    private void refreshCachedIds() {
        // Takes the current open id and session token, each loaded from storage if empty. It
        // persists them as the first user id and first login account, and caches them in
        // pendingOrderId and lastOrderId.
        pendingOrderId = getOpenId();
        getPlatformHelper().setFirstUserId(getContext(),pendingOrderId);
        lastOrderId = getSessionToken();
        getPlatformHelper().setFirstLoginAccount(getContext(),lastOrderId);
    }

    public static UserInformation getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    public boolean isAgeChecked() {
        // ageGroup acts as a tri-state cache. At -1, the bind flag is loaded once from LoginDao;
        // after that, 1 means true and 0 means false.
        if (ageGroup == -1) {
            ageGroup = getPlatformHelper().isBind(getContext()) ? 1 : 0;
        }
        return ageGroup == 1;
    }

    public boolean isPurchaseEnabled() {
        // Follows the same -1/1/0 cache pattern over PurchaseStore's pre-register flag.
        if (purchaseFlag == -1) {
            purchaseFlag = getPurchaseDao().isFromPreRegister(getContext()) ? 1 : 0;
        }
        return purchaseFlag == 1;
    }

    public boolean isPurchaseBlocked() {
        // Not cached: reads storage on every call and returns true when the pre-register flag is
        // absent.
        return !getPurchaseDao().hasPreRegisterFlag(getContext());
    }

    public void clearPurchaseData() {
        purchaseData = null;
        // Clears the stored copy as well; clearing only the field would let getPurchaseData read
        // the old data back from storage.
        getPurchaseDao().clearPreStorePurchaseData(getContext());
    }


    public void resetUser() {
        // userType is set to NULL_TYPE rather than null, so getUserType keeps returning it instead
        // of reading storage.
        userType = UserType.NULL_TYPE;
        // Restoring the -1 markers makes isLoggedIn and isAgeChecked read storage again on their
        // next call.
        loginFlag = -1;
        refreshToken = null;
        openId = null;
        sessionToken = null;
        ageGroup = -1;
        accountName = null;
        nickname = null;
        avatarUrl = null;
        realName = null;
        phone = null;
        email = null;
        birthday = null;

        // Runs after the fields are cleared and uses the application context.
        getPlatformHelper().clearRealtimeStorage(getContext());

    }


    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    /*
     * 初始化userinfo
	 */

    public void initContext(Context context) {
        // Keeps the first context only; later calls do not replace it.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }

        // These calls only create the DAOs if they are still null. Their return values are not
        // used.
        getPlatformHelper();
        getPurchaseDao();
    }

    public void setLoggedInFlag(boolean flag) {
        // Stored as 1 or 0, so isLoggedIn no longer reads storage after this call.
        this.loginFlag = (flag == true ? 1 : 0);
    }

    /**
     * 获取Application Context
     */

    public Context getContext() {
        // Falls back to the current activity's application context and caches it. The result is
        // null if neither initContext has run nor an activity exists.
        if (appContext == null && RiverSDKApplicationProxy.getCurrentActivity() != null) {
            appContext = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
        }
        return appContext;
    }

    public UserType getUserType() {
        // Only null triggers a storage read. The NULL_TYPE set by resetUser is returned as is.
        if (userType == null) {
            userType = getPlatformHelper().getCurUserType(getContext());
        }
        return userType;
    }

    public void setAccountName(String value) {
        this.accountName = value;
    }


    public void setSessionToken(String value) {
        this.refreshToken = value;
    }


    public void setNickname(String value) {
        this.avatarUrl = value;
    }

    public void setAvatarUrl(String value) {
        this.nickname = value;
    }

    public void setRealName(String value) {
        this.phone = value;
    }

    public String getAccountName() {
        if (StringUtils.isEmpty(accountName)) {
            accountName = getPlatformHelper().getLoginToken(getContext());
        }
        return accountName;
    }


    public String getSessionToken() {
        if (StringUtils.isEmpty(refreshToken)) {
            refreshToken = getPlatformHelper().getRealUsername(getContext());
        }
        return refreshToken;
    }

    /**
     * 获取本地单例存储对象
     */

    public LoginDao getPlatformHelper() {
        // Recreated on demand, so this getter never returns null.
        if (platformHelper == null) {
            platformHelper = new LoginDao();
        }
        return platformHelper;
    }

    public boolean isLoggedIn() {
        if (loginFlag == -1) {
            loginFlag = getPlatformHelper().isLogonStatus(getContext()) ? 1 : 0;
        }
        return loginFlag == 1;
    }


    public String getNickname() {
        if (StringUtils.isEmpty(avatarUrl)) {
            avatarUrl = getPlatformHelper().getLoginTimestamp(getContext());
        }
        return avatarUrl;
    }

    public String getAvatarUrl() {
        if (StringUtils.isEmpty(nickname)) {
            nickname = getPlatformHelper().getLoginToken(getContext());
        }
        return nickname;
    }

    /**
     * 缓存为空时从本地读取
     */

    public StorePurchaseData getPurchaseData() {
        // A null result from storage is not cached, so the next call reads storage again.
        if (purchaseData == null) {
            purchaseData = getPurchaseDao().getPrePurchaseData(getContext());
        }
        return purchaseData;
    }

    public PurchaseStore getPurchaseDao() {
        if (purchaseDao == null) {
            purchaseDao = new PurchaseStore();
        }
        return purchaseDao;
    }

    public String getRealName() {
        if (StringUtils.isEmpty(phone)) {
            phone = getPlatformHelper().getRoleId(getContext());
        }
        return phone;
    }

    public String getEmail() {
        if (StringUtils.isEmpty(birthday)) {
            birthday = getPlatformHelper().getRoleLevel(getContext());
        }
        return birthday;
    }

    public String getPhone() {
        if (StringUtils.isEmpty(email)) {
            email = getPlatformHelper().getRoleName(getContext());
        }
        return email;
    }

    public int getAgeGroup() {
        // At -99, the stored value is read once and cached. After setAgeGroup, the value set there
        // is returned without a read.
        if (riskLevel == -99) {
            riskLevel = getPlatformHelper().getScreenOrientation(getContext());
        };
        return riskLevel;
    }

    public String getBirthday() {
        if (StringUtils.isEmpty(realName)) {
            realName = getPlatformHelper().getServerCode(getContext());
        }
        return realName;
    }


    public String getCountry() {
        if (StringUtils.isEmpty(language)) {
            language = getPlatformHelper().getThirdPlatform(getContext());
        }
        return language;
    }

    public String getOpenId() {
        if (StringUtils.isEmpty(openId)) {
            openId = getPlatformHelper().getUserId(getContext());
        }
        return openId;
    }

    public void setLoginState(boolean value) {
        // Writes the same ageGroup cache that isAgeChecked reads, and persists it through
        // LoginDao's bind flag.
        ageGroup = value ? 1 : 0;
        getPlatformHelper().setBind(getContext(),value);
    }


    public String getRoleId() {
        // Has no storage fallback. It returns what setRoleId last stored: an empty string until it
        // is set, and null after resetUser.
        return sessionToken;
    }

    public String getDeeplinkUrl() {
        if (StringUtils.isEmpty(roleId)) {
            roleId = getPlatformHelper().getDeeplinkUrl(getContext());
        }
        return roleId;
    }

    public int getRechargeLevel() {
        if (rechargeLevel == -1) {
            rechargeLevel = getPlatformHelper().getDeeplinkFlag(getContext());
        }
        return rechargeLevel;
    }

    public String getRoleIdCache() {
        if (StringUtils.isEmpty(lastOrderId)) {
            lastOrderId = getPlatformHelper().getFirstLoginAccount(getContext());
        }

        return lastOrderId;
    }

    public String getLanguage() {
        if (StringUtils.isEmpty(pendingOrderId)) {
            pendingOrderId = getPlatformHelper().getFirstUserId(getContext());
        }
        return pendingOrderId;
    }

    public int getLoginCount() {
        // At -1, the stored first-logon flag is read once and cached.
        if (vipLevel == -1) {
            // 获取app是否首次登录
            vipLevel = getPlatformHelper().getFirstLogonFlag(getContext());
        }
        return vipLevel;
    }

    public void setRoleId(String value) {
        this.sessionToken = value;
    }

    public String getRiskLevel() {
        if (StringUtils.isEmpty(country)) {
            country = getPlatformHelper().getAppLanguage(getContext());
        }
        return country;
    }

    public void setAgeGroup(int value) {
        riskLevel = value;
        getPlatformHelper().setScreenOrientation(getContext(), value);
    }



    public void setEmail(String value) {
        // Write-once: if a first login account is already cached or stored, the new value is
        // ignored. For example, after refreshCachedIds has saved one, setEmail("x") leaves it
        // unchanged.
        if (StringUtils.isNotEmpty(getRoleIdCache())) {
            return;
        }

        lastOrderId = value;
        getPlatformHelper().setFirstLoginAccount(getContext(),value);
    }

    public void setPhone(String value) {
        // Write-once like setEmail: the value is kept only when getLanguage finds no first user id
        // in memory or storage.
        if (StringUtils.isNotEmpty(getLanguage())) {
            return;
        }
        pendingOrderId = value;
        getPlatformHelper().setFirstUserId(getContext(),value);
    }

    public void setCountry(String value) {
        this.birthday = value;
    }

    public void setBirthday(String value) {
        this.realName = value;
    }

    public void setLanguage(String value) {
        this.language = value;
        getPlatformHelper().setThirdPlatform(getContext(), value);
    }

    public void setOpenId(String value) {
        this.openId = value;
    }


    public void setRiskLevel(String value) {
        country = value;
        getPlatformHelper().setAppLanguage(getContext(),value);
    }


    public void setVipLevel(int value) {
        loginCount = value;
        getPlatformHelper().setAppLocale(getContext(), value);
    }

    public int getLoginCountCache() {
        // Here 0 is the not-loaded marker, so a stored or set value of 0 is read from storage
        // again on each call.
        if (loginCount == 0) {
            loginCount = getPlatformHelper().getAppLocale(getContext());
        }
        return loginCount;
    }

    public void setLoginCount(int value) {
        vipLevel = value;
        getPlatformHelper().setFirstLogonFlag(getContext(), value);
    }

    public void setRechargeLevel(String value) {
        this.email = value;
    }

    public void setRechargeTier(Context context, int value) {
        rechargeLevel = value;
        getPlatformHelper().setDeeplinkFlag(getContext(),value);
    }

    public void setDeeplinkUrl(Context context, String value) {
        roleId = value;
        getPlatformHelper().setDeeplinkUrl(getContext(),value);
    }

    public void clearUser(Context context) {
        // Clears the login state first. It resets the deeplink flag and URL only when no deeplink
        // URL is cached in this field, without checking storage. It then always sets the
        // first-logon flag to 0.
        resetUser();
        if (StringUtils.isEmpty(roleId)) {
            setRechargeTier(context, 0);
            setDeeplinkUrl(context, "");
        }
        setLoginCount(0);
    }

    public void setPurchaseEnabled(boolean enabled) {
        // Updates the cache and storage together, so isPurchaseEnabled returns the new value
        // without a read.
        purchaseFlag = (enabled ? 1 : 0);
        getPurchaseDao().setFromPreRegister(getContext(), enabled);
    }

    public int checkPurchaseState(String language) {
        // Returns 1 when pre-registration is enabled and either of two cases holds. Either no
        // first user id exists yet, in which case refreshCachedIds saves the current ids, or the
        // stored id equals the argument. Otherwise it returns 0. Example: with pre-registration
        // enabled and "A" stored, "A" gives 1 and "B" gives 0.
        boolean isRegCheck = isPurchaseEnabled();
        if (isRegCheck) {
            String saveLanguage = getLanguage();
            if (TextUtils.isEmpty(saveLanguage)) {
                refreshCachedIds();
                return 1;
            }

            // The comparison is case-sensitive, and a null argument gives 0 because saveLanguage
            // is non-empty here.
            if(saveLanguage.equals(language)) {
                return 1;
            }
        }

        return 0;
    }


    public void setPurchaseData(StorePurchaseData data) {
        purchaseData = data;
        // Writes memory and storage together, so getPurchaseData returns this object without a
        // read.
        getPurchaseDao().savePrePurchaseData(getContext(), data);
    }



}
