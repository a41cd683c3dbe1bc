/*
 * Locale, language and parameter-upload helpers for the SDK. An integer locale index is read from
 * UserInformation.getLoginCountCache or passed in, then mapped through a fixed table to a Locale,
 * with the system locale as fallback. configLocaleContext and configSdkLocale set that Locale as
 * the process default and push it into the given context's Resources, so they change shared state.
 * configAppLanguage maps a locale string to a short code stored with setRiskLevel. uploadAdParams
 * collects SDKConfig fields and app details into a bundle and posts it.
 */
package com.lanrato.riversdk.core.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.SparseArray;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityChecker;
import com.lanrato.riversdk.common.utils.DeviceInfo;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONObject;

public class SdkUtil {
    public static final String SDK_TAG = "SDKUtil";

    /**
     * Maps SDK locale indices 1 to 14 to Locales. Indices outside this table fall back to the
     * system locale in getSysLocale.
     */
    private static final SparseArray<Locale> localeMap = new SparseArray<>(16);

    static {
        // SDK 自定义 locale index -> 系统 Locale
        localeMap.put(1, Locale.SIMPLIFIED_CHINESE);
        localeMap.put(2, Locale.US);
        localeMap.put(3, Locale.TRADITIONAL_CHINESE);
        localeMap.put(4, new Locale("vi", "VN"));
        localeMap.put(5, new Locale("th", "TH"));
        localeMap.put(6, Locale.KOREA);
        localeMap.put(7, new Locale("tr", "TR"));
        localeMap.put(8, Locale.JAPAN);
        localeMap.put(9, Locale.FRANCE);
        localeMap.put(10, Locale.GERMANY);
        localeMap.put(11, new Locale("pt", "PT"));
        localeMap.put(12, new Locale("es", "ES"));
        localeMap.put(13, new Locale("ru", "RU"));
        localeMap.put(14, new Locale("it", "IT"));
    }

    /**
     * Returns the context to use: on API 24+ a new configuration context, and below that the same
     * context with its Resources updated in place.
     */
    public static Context applyCurrentLocale(Context context) {
        int sdkLocale = UserInformation.getInstance().getLoginCountCache();
        Locale locale = getSysLocale(sdkLocale);
        return configLocaleContext(context, locale);
    }

    public static boolean hasLocale(int locale) {
        // indexOfKey is negative for absent keys, so only the 14 entries above count as present.
        return localeMap.indexOfKey(locale) >= 0;
    }


    /**
     * Same steps as applyCurrentLocale, but the returned context is dropped. Only the side effects
     * on the default Locale and on the context's Resources remain.
     */
    public static void refreshLocale(final Context paramContext) {
        int sdkLocale = UserInformation.getInstance().getLoginCountCache();
        Locale locale = SdkUtil.getSysLocale(sdkLocale);
        SdkUtil.configLocaleContext(paramContext, locale);
    }


    /**
     * Example: 2 gives en_US and 4 gives vi_VN, while 0 or 15 are logged and replaced by
     * DeviceInfo.getSystemLocale().
     */
    public static Locale getSysLocale(int sdkLocale) {
        LogHelper.i(SDK_TAG, "getSysLocale sdkLocale:" + sdkLocale);
        Locale locale;
        if (hasLocale(sdkLocale)) {
            locale = localeMap.get(sdkLocale);
        } else {
            LogHelper.i(SDK_TAG, "getSysLocale[" + sdkLocale + "] not found in prepared map!!");
            locale = DeviceInfo.getSystemLocale();
        }
        return locale;
    }


    public static Context configLocaleContext(Context oldContext, Locale locale) {
        LogHelper.i(SDK_TAG, "configSDKLocale locale:" + locale.toString());
        Resources resources = oldContext.getResources();
        Configuration configuration = new Configuration();
        // The new configuration starts as a copy of the current one, so only the locale changes
        // and the object returned by getConfiguration is not edited directly.
        configuration.setTo(resources.getConfiguration());
        // Sets the default Locale for the whole process, so every locale-sensitive call that uses
        // the default follows this locale too.
        Locale.setDefault(locale);
        Context appContext = oldContext;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            // Only this branch creates and returns a new context. The Resources of oldContext are
            // still updated, so holders of the old context also see the new locale.
            appContext = oldContext.createConfigurationContext(configuration);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return appContext;
    }


    /**
     * Like configLocaleContext, but it resolves the index itself and returns the Configuration
     * instead of a context. Resources are updated in every branch.
     */
    public static Configuration configSdkLocale(Context context, int sdkLocale) {
        LogHelper.i(SDK_TAG, "configSDKLocale sdkLocale:" + sdkLocale);
        Locale locale = getSysLocale(sdkLocale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration();
        configuration.setTo(resources.getConfiguration());
        Locale.setDefault(locale);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            context.createConfigurationContext(configuration);

        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return configuration;
    }


    /**
     * Checks run in order on substrings and the first match wins. zh_TW, zh_HK and zh_MO give tw,
     * zh_CN gives zh and ja_JP gives jp. An unmatched string such as de_DE stores language as
     * given, and an empty locale stores nothing.
     */
    public static void configAppLanguage(String language, String locale) {
        LogHelper.i(SDK_TAG, "configAppLanguage language:" + language + " locale:" + locale);
        if (StringUtils.isNotEmpty(locale)) {
            if (locale.contains("zh")
                    && locale.contains("TW")) {
                UserInformation.getInstance().setRiskLevel("tw");
            } else if (locale.contains("zh")
                    && locale.contains("HK")) {
                UserInformation.getInstance().setRiskLevel("tw");
            } else if (locale.contains("zh")
                    && locale.contains("MO")) {
                UserInformation.getInstance().setRiskLevel("tw");
            } else if (locale.contains("en")) {
                UserInformation.getInstance().setRiskLevel("en");
            } else if (locale.contains("th")) {
                UserInformation.getInstance().setRiskLevel("th");
            } else if (locale.contains("vi")) {
                UserInformation.getInstance().setRiskLevel("vi");
            } else if (locale.contains("zh")
                    && locale.contains("CN")) {
                UserInformation.getInstance().setRiskLevel("zh");
            } else if (locale.contains("ja")
                    && locale.contains("JP")) {
                UserInformation.getInstance().setRiskLevel("jp");
            } else {
                UserInformation.getInstance().setRiskLevel(language);
            }
        }
    }


    /**
     * Builds one flat bundle and posts it. The outcome is only shown as a toast, and nothing is
     * returned to the caller.
     */
    public static void uploadAdParams(Activity activity, String platformId) {
        // Every declared field of SDKConfig is sent, keyed by the string resource named PARAMS_
        // plus the field name.
        Field[] fieldArray = SDKConfig.class.getDeclaredFields();
        int l = fieldArray.length;
        Bundle bundle = new Bundle();
        try {
            for (int i = 0; i < l; i++) {
                Field field = fieldArray[i];
                String fieldName = field.getName();
                // A null field value is sent as an empty string.
                String value = field.get(fieldName) == null ? "" : field.get(field).toString();
                bundle.putString(activity.getString(ResourceUtils.getStringId(activity, "PARAMS_" + fieldName)), value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String gamePacjageName = activity.getPackageName();
        // platformId is sent twice, as platformId and as curPlatformId, and the package name is
        // also sent under two keys.
        bundle.putString("platformId", platformId);
        bundle.putString("appType", "2");
        bundle.putString("curPlatformId", platformId);
        bundle.putString("appPackageName", gamePacjageName);
        bundle.putString("gameId", SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));

        bundle.putString("APP_PACKAGE_NAME", gamePacjageName);
        bundle.putString("APP_NAME", ActivityChecker.getAppName(activity));

        bundle.putString(activity.getString(ResourceUtils.getStringId(activity, "PARAMS_FACEBOOK_KEYHASH")), ActivityChecker.getKeyHash(activity));
        bundle.putString(activity.getString(ResourceUtils.getStringId(activity, "PARAMS_LAUNCHER_ACTIVITY")), ActivityChecker.getLauncherActivity(activity));
        String hostUrl = "https://params.example/index.php?c=gameParams-checkParams&a=receiveParams";
        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        final Activity act = activity;
        DoRequestUtil.getInstance().doPostRequest(activity, hostUrl, requestEntity, new ResultCallback2<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject t) {
                ToastUtil.toastByData(act, "上报成功！");


            }

            @Override
            public void callbackError(String msg) {
                ToastUtil.toastByData(act, msg);
                LogHelper.e(SDK_TAG, "uploadADParams callbackError msg=" + msg);

            }

        });

    }

}
