/*
 * Fills a DataMap with channel configuration read from the app's string resources. loadSdkConfig
 * takes each constant of the SDKConfigKey class through ClassInstantiator.getFieldConstants and
 * treats its value as a string resource name. It stores each non-empty resolved string in the map.
 * readStringResource turns any lookup failure into an empty string, so resources that are missing
 * are skipped.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ClassInstantiator;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.util.Map;

/**
 * 1渠道配置相关的SDK加载器
 *
 */
public class SDKConfigIniter {

    /**
     * 读取渠道apk中的配置信息，并加载到dataMap中
     * @param dataMap
     */
    public synchronized static void loadSdkConfig(DataMap dataMap) {
        LogHelper.d("SDKParamsIniter", "initSDKConfig");

        // Prefers the application context and falls back to the current activity. If both are
        // null, every lookup fails inside readStringResource's catch block and nothing is stored.
        Context context = RiverSDKApplicationProxy.getApplication();
        if (context == null) {
            context = RiverSDKApplicationProxy.getCurrentActivity();
        }

        Map<String, String> sdkConfigKeyMap = ClassInstantiator.getFieldConstants("com.lanrato.riversdk.core.model.SDKConfigKey");
        for (String key : sdkConfigKeyMap.keySet()) {
            String resourceKey = sdkConfigKeyMap.get(key);
            String value = readStringResource(context, resourceKey);
            if (!TextUtils.isEmpty(value)) {
                LogHelper.i("SDKConfig", key + "=" + value);
                // The entry is keyed by the resource name, which is the constant's value, not by
                // the constant name that is logged above.
                dataMap.putData(resourceKey, value);
            }
        }
    }

    /**
     * 读取xml配置信息值
     * @param context
     * @param name
     * @return 读取失败时为空字符串
     */
    private static String readStringResource(Context context, String name) {
        String output = "";
        try {
            output = context.getString(ResourceUtils.getStringId(context, name));
        } catch (Exception e) {
        }

        return output;
    }
}
