/*
 * Application-wide lifecycle callback that reports a UI-show event to RiverDataMonitor each time
 * an Activity is created. Every other lifecycle event is ignored.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 页面展示埋点：Activity 创建时上报界面显示
 */
public class RiverActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Fires again when an Activity is recreated, for example after a configuration change,
        // because that is a new onActivityCreated.
        RiverDataMonitor.getInstance().trackUIShow(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
