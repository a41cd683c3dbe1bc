/*
 * Reports the versions of third-party SDKs bundled with the app as one sdk_version event.
 * trackSDKVersion hands the work to TaskExecutor, reads the publish platform, picks the matching
 * store SDK lookup, and adds the Facebook, Firebase and ad SDK entries. The reflective lookups
 * read a public static String field and return an empty string when the class or field is missing
 * or the value is not a String. An absent SDK is therefore reported as "" rather than failing the
 * report.
 */
package com.lanrato.riversdk.core.monitor.utils;

import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.pur.ActivityLifecycleTracker;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SDKVersionReporter {
    public static final String FACEBOOK = "facebook";

    public static final String FIREBASE = "firebase";

    /**
     * get(null) works because BUILD is read as a static field; any of the caught failures falls
     * through to "".
     */
    private static String getFacebookVersion() {
        try {
            Class<?> facebookSDKVersionCls = Class.forName("com.facebook.FacebookSdkVersion");
            Field build = facebookSDKVersionCls.getField("BUILD");
            return (String)build.get(null);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | ClassCastException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns a fixed string rather than querying the library.
     */
    private static String getFirebaseVersion() {
        return "19.5.0";
    }

    private static String getGooglePlayBillingVersion() {
        try {
            Class<?> versionCls = Class.forName("com.android.billingclient.util.Version");
            Field version = versionCls.getField("VERSION");
            return (String)version.get(null);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException | ClassCastException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getHWVersion() {
        try {
            Class<?> versionCls = Class.forName("com.huawei.android.hms.agent.HMSAgent");
            Field version = versionCls.getField("CURVER");
            return (String)version.get(null);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException | ClassCastException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getOneStoreVersion() {
        try {
            Class<?> versionCls = Class.forName("com.onestore.iap.sdk.BuildConfig");
            Field version = versionCls.getField("VERSION_NAME");
            return (String)version.get(null);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException | ClassCastException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The whole lookup and send is handed to TaskExecutor instead of running in the caller.
     */
    public static void trackSDKVersion() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String platform = SDKInformation.getInstance().getUserInfoBundle().getStringData("RiverSDK.PublishPlatform");
                String platformVersion;
                // Only "huawei", "oneStore" and "googlePlay" get a version lookup; any other
                // platform is recorded with an empty version.
                switch (platform) {
                    case "huawei":
                        platformVersion = getHWVersion();
                        break;
                    case "oneStore":
                        platformVersion = getOneStoreVersion();
                        break;
                    case "googlePlay":
                        platformVersion = getGooglePlayBillingVersion();
                        break;
                    default:
                        platformVersion = "";
                        break;
                }
                Map<String, Object> monitorData = new HashMap<>();
                monitorData.put(FACEBOOK, getFacebookVersion());
                monitorData.put(FIREBASE, getFirebaseVersion());
                // The platform string itself is the key, e.g. "googlePlay" maps to the billing
                // library version. The ad SDK entry is keyed by the name its tracker reports.
                monitorData.put(platform, platformVersion);
                monitorData.put(ActivityLifecycleTracker.getInstance().getAdSdk().getName(),
                                getAdSDKVersion());
                RiverDataMonitor.getInstance()
                                .trackEvent("custom_sdk_statistics", "sdk_version", monitorData);
            }
        });
    }

    private static String getAdSDKVersion() {
        return ActivityLifecycleTracker.getInstance().getAdSdk().getSDKVersion();
    }
}
