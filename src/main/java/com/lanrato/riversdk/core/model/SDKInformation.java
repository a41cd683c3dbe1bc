/*
 * Holds one process-wide snapshot of device, app and channel data, plus two shared stores: a
 * config DataMap filled from string resources when the class loads, and a DataBundle of preference
 * values. init collects the device fields, reads or creates the persistent UUID, copies
 * preferences into the bundle, reads PTCODE from the config map and starts an OAID lookup.
 * initIfNeeded runs init only while the initialized flag is false, and reset clears that flag. The
 * UUID and OAID are cached in fields and persisted through LoginDao, so their getters fall back to
 * the stored values when the fields are empty.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityChecker;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.DeviceInfo;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.EnvironmentChecker;
import com.lanrato.riversdk.common.utils.MacAddressUtils;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.UuidGenerator;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.storage.login.LoginDao;

/**
 * 1SDK基本信息单例(设备信息,App信息,开发者配置等等)
 *
 */
public class SDKInformation {

    public static final String TAG = "SDKInformation";
    /**
     * getInstance publishes this with double-checked locking, and volatile makes other threads see
     * a fully constructed object.
     */
    private static volatile SDKInformation instance;
    private boolean initialized = false;

    /**
     * Static, so it is shared by every caller. init and setContext set it, and getContext fills it
     * lazily from the current activity.
     */
    private static Context appContext;

    private String devicePlatform = "";// 设备平台
    private String deviceModel = "";// 设备型号
    private String encryptedDeviceId = "";// 加密过的设备id
    private String deviceId = "";// 设备id
    private String serialNumber = "";// 设备串号
    private String cachedOaid = "";// oaid
    private String appVersion = "";// 应用版本号
    private String macAddress = "";
    private String timeZone = "";
    private String screenResolution = "";// 屏幕分辨率，前面是宽，后面是高（竖屏，总是上面为width,这个是设备的分辨率没有 游戏是横屏还是竖屏问题）
    private String batteryLevel = "";
    private String language = "";
    private String country = "";
    private String osVersion = "";
    private String cachedUuid = "";// RiverSDK的uid(每次初始化SDK都获取一次，没有就产生)
    private String ptCode = "";// 平台code
    private String networkType = "";// 网络类型
    private String packageVersion = "";// 应用版本名称

    private boolean rooted;
    private boolean emulator;



    private static String channel = "";

    private final LoginDao platformHelper;

    /**
     * The static initializer below fills this map when the class is first used. getConfigMap
     * reloads it while it is still empty, and initIfNeeded loads it again after init.
     */
    private static final DataMap configMap = new SDKConfigDataMap(32);

    private static final DataBundle userInfoBundle = new DataBundle();

    /**
     * Serializes writes to userInfoBundle in init and getUserInfoBundle.
     */
    private static final Object bundleLock = new Object();

    private SDKInformation(){
        platformHelper = new LoginDao();
    }

    static {
        // Runs once per class load, before any instance exists. If neither the application nor an
        // activity is available yet, nothing is loaded and getConfigMap retries later.
        SDKConfigIniter.loadSdkConfig(configMap);
    }

    public static SDKInformation getInstance() {
        if (instance == null) {
            synchronized (SDKInformation.class) {
                if (instance == null) {
                    instance = new SDKInformation();
                }
            }
        }
        return instance;
    }



    /**
     * 是否是模拟器
     */

    public boolean isEmulator() {
        return emulator;
    }

    /**
     * 是否已root
     */

    public boolean isRooted() {
        return rooted;
    }



    /**
     * sdk信息初始化
     * @param channelName 渠道名
     */

    public void init(Context context, String channelName) {
        // Only the application context is kept in the static field, so the field does not hold on
        // to an activity.
        appContext = context.getApplicationContext();
        channel = channelName;

        devicePlatform = DeviceInfo.getPlatform();
        deviceModel = DeviceInfo.getDeviceModel();// 设备型号
        deviceId = DeviceInfo.getAndroidId(context);
        // The hashed id is derived from the Android id read on the line above, so these two steps
        // must stay in this order.
        encryptedDeviceId = Md5Util.md5(deviceId);
        serialNumber = DeviceInfo.getPlaceholderValue(context);// 设备串号
        appVersion = NetworkUtils.getAppVersion(context);// 应用版本号
        macAddress = MacAddressUtils.getMac(context);
        timeZone = DeviceInfo.getTimeZoneName();
        screenResolution = DisPlayUtil.getScreenResolution(context);// 屏幕分辨率，前面是宽，后面是高（竖屏，总是上面为width,这个是设备的分辨率没有 游戏是横屏还是竖屏问题）
        batteryLevel = DeviceInfo.getBatteryLevel(context);
        language = DeviceInfo.getSystemLanguage();
        country = DeviceInfo.getSystemCountry();
        osVersion = DeviceInfo.getOsVersion();
        // Reads the stored UUID through LoginDao, and generates and persists a new one only when
        // none is stored.
        refreshUuid(context);
        networkType = ActivityChecker.getNetworkType(context);


        synchronized (bundleLock) {
            // Copies the stored preferences into the shared bundle each time init runs, under
            // bundleLock.
            userInfoBundle.putBundle(PreferenceUtils.getPreferenceBundle(context));
        }

        packageVersion = ActivityChecker.getVersionName(context);
        // Reads from the config map as the static initializer loaded it. initIfNeeded reloads that
        // map only after this line has run.
        ptCode = configMap.getStringData("PTCODE");
        // Converted to a string and replaces the default "1" held in platformVersionCode.
        platformVersionCode = String.valueOf(context.getResources().getInteger(ResourceUtils.getIntegerId(context, "riversdk_platform_version_code")));
        platformVersionName = ResourceUtils.getString(context, "riversdk_platform_version_name");
        rooted = EnvironmentChecker.isRooted();
        emulator = DeviceInfo.isEmulator(context);
        // Returns at once: it either fills cachedOaid from storage or queues a background lookup.
        loadOaidAsync(context);
        // Set only after every step above has finished, so an exception earlier leaves it false
        // and the next initIfNeeded runs init again.
        initialized = true;
    }

    public String getPtCode() {
        return ptCode;
    }

    public String getBatteryLevel() {
        // Re-read on each call once a context is known; without one, the value captured by init is
        // returned.
        if (appContext != null) {
            batteryLevel = DeviceInfo.getBatteryLevel(appContext);
        }
        return batteryLevel;
    }



    /**
     * 获取Application Context
     */

    public Context getContext() {
        // Falls back to the current activity's application context when neither init nor
        // setContext has run, and caches it in the static field.
        if (appContext == null && RiverSDKApplicationProxy.getCurrentActivity() != null) {
            appContext = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
        }
        return appContext;
    }

    public String getCountry(){
        return country;
    }


    public String getUuid() {
        // When the field is empty, the id persisted by LoginDao is used. That value can also be
        // empty.
        if(StringUtils.isEmpty(cachedUuid)){
            cachedUuid = platformHelper.getCustomUserId(getContext());
        }
        return cachedUuid;
    }

    /*
     * 获取加密过的设备id
     */
    public String getEncryptedDeviceId(){
        return encryptedDeviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDevicePlatform() {
        return devicePlatform;
    }

    public String getCachedOaid() {
        // When the field is empty, reads the value that saveOaid persisted. Before the background
        // lookup finishes, both can be empty.
        if(StringUtils.isEmpty(cachedOaid)){
            cachedOaid = platformHelper.getGpid(getContext());
        }
        return cachedOaid;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getLanguage() {
        return language;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * 获取用户配置信息的bundle
     * @return 不为null
     */

    public DataBundle getUserInfoBundle() {
        DataBundle bundle = userInfoBundle;
        // Double-checked: the size test outside the lock avoids locking on each call, and the test
        // inside stops two threads from both loading the preferences.
        if (bundle.size() == 0) {
            synchronized (bundleLock) {
                if (bundle.size() == 0) {
                    bundle.putBundle(PreferenceUtils.getPreferenceBundle(getContext()));
                }
            }
        }
        return bundle;
    }

    public String getAppVersion() {
        if (appContext != null) {
            appVersion = NetworkUtils.getAppVersion(appContext);
        }
        return appVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getPackageVersion() {
        return packageVersion;
    }





    /**
     * 获取发布平台
     * @return 发布平台
     */

    public PlatformInfo.Platform getPublishPlatform() {
        String store = SDKInformation.getInstance().getUserInfoBundle().getStringData("RiverSDK.PublishPlatform");
        LogHelper.i(TAG,"getPlatform store="+store);
        // Any other stored value, including null, maps to GOOGLEPLAY. The comparisons are
        // case-sensitive, so "Huawei" also gives GOOGLEPLAY.
        PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;
        if ("oneStore".equals(store)) {
            platform = PlatformInfo.Platform.ONESTORE;
        }else if ("huawei".equals(store)) {
            platform = PlatformInfo.Platform.HUAWEI;
        }
        return platform;
    }


    public String getScreenResolution() {
        return screenResolution;
    }





    public DataMap getConfigMap() {
        DataMap cMap = configMap;
        // Retries the load when the static initializer ran before any context was available and
        // found nothing.
        if (cMap.size() == 0) {
            SDKConfigIniter.loadSdkConfig(cMap);
        }
        return cMap;
    }


    /**
     * These defaults apply until init reads the platform version resources.
     */
    private String platformVersionCode = "1";
    private String platformVersionName = "1.0";

    public String getPlatformVersionCode() {
        return platformVersionCode;
    }
    public String getPlatformVersionName() {
        return platformVersionName;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 异步拉去oaid
     */

    private void loadOaidAsync(final Context context) {
        // A stored OAID is reused directly. Only when none is stored does the platform lookup run
        // on a TaskExecutor thread, with its result persisted.
        String oaid = platformHelper.getGpid(context);
        if(StringUtils.isEmpty(oaid)){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String oaid = resolveOaid(context);
                    // Persists even an empty result. In that case the next init finds nothing
                    // stored and queues the lookup again.
                    saveOaid(context, oaid);
                }
            });
        }else{
            cachedOaid = oaid;
        }
    }

    /**
     * 刷新UUID
     */

    private void refreshUuid(Context context) {
        // getUuid already fills cachedUuid from storage, so the else branch assigns the same value
        // again.
        String uuid = getUuid();
        if (StringUtils.isEmpty(uuid)) {
            uuid = new UuidGenerator(context).generate().toString();
            // The new UUID is persisted right away, so later inits and getUuid calls find it
            // through LoginDao.
            saveUuid(context, uuid);
        }else {
            cachedUuid = uuid;
        }
    }

    /**
     * 设置appContext
     * @param context
     */

    public void setContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public void saveOaid(Context context, String value) {
        this.cachedOaid = value;
        platformHelper.setGpid(context,value);
    }

    public void saveUuid(Context context , String value) {
        this.cachedUuid = value;
        platformHelper.setCustomUserId(context,value);
    }

    public void initIfNeeded(Context context, String value) {
        if (!initialized) {
            init(context, value);
            // Reloads the config map after init. init itself read PTCODE from the map as it was
            // before this reload.
            SDKConfigIniter.loadSdkConfig(configMap);
        }
    }

    public void setLanguage(String value) {
        this.language = value;
    }

    public void reset() {
        // Clears only the flag. The cached fields keep their values until the next initIfNeeded
        // overwrites them.
        initialized = false;
    }

    /**
     * 获取平台对应的OAID值
     * @param context App Context
     * @return OAID
     */

    public String resolveOaid(Context context) {
        PlatformInfo.Platform platform = getPublishPlatform();
        String value = "";
        // The branch follows the publish platform stored in the user info bundle.
        switch (platform) {
            case HUAWEI:
                // On HUAWEI, the order is CommonUtils.getDefaultString, then the advertising id,
                // then the SDK UUID. refreshUuid creates and persists a UUID if none exists yet.
                value = CommonUtils.getDefaultString(context);
                if (StringUtils.isNotEmpty(value)) {
                    return value;
                }
                value = CommonUtils.getAdvertisingId(context);
                if (StringUtils.isNotEmpty(value)) {
                    return value;
                }
                refreshUuid(context);
                value = getUuid();
                return value;
            default:
                // Platforms other than HUAWEI use only the advertising id, which may be empty.
                value = CommonUtils.getAdvertisingId(context);
                break;
        }

        return value;
    }

}
