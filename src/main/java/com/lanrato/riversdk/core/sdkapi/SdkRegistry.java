/*
 * Maps channel codes to fully qualified class names for each channel's API and application
 * classes, filled once in the static initialiser, and creates instances from those names through
 * ReflectionBridge. Both factory methods take the same path: look up the name, resolve an object,
 * throw a RuntimeException if none is produced, then cast to the expected type. Every registered
 * code appears in both tables under the same key.
 */
package com.lanrato.riversdk.core.sdkapi;

import com.lanrato.riversdk.core.api.BaseSDKApi;
import com.lanrato.riversdk.core.api.SdkInitializer;
import com.lanrato.riversdk.core.helper.ReflectionBridge;
import com.lanrato.riversdk.core.model.DataBundle;

/**
 * 各渠道SDK实现类的注册，并通过反射创建对应对象
 */

public class SdkRegistry {

    /**
     * Keyed by channel code; the values are class names, not instances.
     */
    private static final DataBundle API_CLASSES = new DataBundle();
    private static final DataBundle APPLICATION_CLASSES = new DataBundle();

    static {
        // Runs once when the class is loaded, so both tables are filled before either factory
        // method can be called.
        registerApiClasses();
        registerApplicationClasses();
    }

    private static void registerApiClasses() {
        DataBundle list = API_CLASSES;
        list.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99SDKApi");
        list.putStringData("jp37", "com.lanrato.riversdk.jp37.JPSDKApi");
        list.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoySDKApi");
        list.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApi");
        list.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMSDKApi");
        list.putStringData("37games", "com.lanrato.riversdk.games37.Games37SDKApi");
        list.putStringData("kr37", "com.lanrato.riversdk.kr37.KoreaSDKApi");
        list.putStringData("global", "com.lanrato.riversdk.global.GlobalSDKApi");
    }

    private static void registerApplicationClasses() {
        DataBundle list = APPLICATION_CLASSES;
        list.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99Application");
        list.putStringData("jp37", "com.lanrato.riversdk.jp37.JPApplication");
        list.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoyApplication");
        list.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApplication");
        list.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMApplication");
        list.putStringData("37games", "com.lanrato.riversdk.games37.Games37Application");
        list.putStringData("kr37", "com.lanrato.riversdk.kr37.KoreaSDKApplication");
        list.putStringData("global", "com.lanrato.riversdk.global.GlobalSDKApplication");
    }

    public static BaseSDKApi createSdkApi(String channelCode) {

        String className = API_CLASSES.getStringData(channelCode);

        Object sdkObject = ReflectionBridge.resolveObject(className);

        // A null from ReflectionBridge ends in a RuntimeException naming the class and the channel
        // code, so callers never receive null.
        if (sdkObject == null) {
            throw new RuntimeException(className + " RiverSDK:Create " + channelCode + " RiverSDKBaseApi Object Failed");
        }

        // If the resolved object's class does not implement BaseSDKApi, this cast throws
        // ClassCastException.
        return (BaseSDKApi) sdkObject;
    }

    public static SdkInitializer createSdkApplication(String channelCode) {

        String className = APPLICATION_CLASSES.getStringData(channelCode);

        Object application = ReflectionBridge.resolveObject(className);

        if (application == null) {
            throw new RuntimeException(className + " RiverSDK:Create " + channelCode + " Application Object Failed");
        }

        return (SdkInitializer) application;
    }

}
