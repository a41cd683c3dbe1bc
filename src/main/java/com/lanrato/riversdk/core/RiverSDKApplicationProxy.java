/*
 * Does the SDK's application-level work for RiverSDKApplication and keeps the current activity in
 * static state. attachBaseContext stores a numeric LANGUAGE resource in UserInformation, applies
 * the current locale and picks an SdkInitializer from the PTCODE resource. onCreate then stores
 * the application, registers activity callbacks, runs that initializer, queues router setup on a
 * task queue and starts RiverDataMonitor. The static application and activity fields back
 * getContext, which returns null until one of them is set.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityChecker;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.api.SdkInitializer;
import com.lanrato.riversdk.core.task.RouterInitTask;
import com.lanrato.riversdk.core.debug.ActivityIntentHandler;
import com.lanrato.riversdk.core.helper.SdkUtil;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.lifecycle.ActivityLifecycleTracker;
import com.lanrato.riversdk.core.sdkapi.SdkRegistry;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.core.view.SnackBar;

import java.util.HashSet;
import java.util.Set;

import river.sdk.framework.router.ComponentManager;
import river.sdk.framework.router.executor.RouterExecutor;

public class RiverSDKApplicationProxy {
    public static final String TAG = "RiverSDKApplicationProxy";
    /**
     * Last activity created or resumed, cleared only when that same activity is destroyed; static,
     * so it is shared by all proxy instances.
     */
    private static Activity mCurrentActivity;
    /**
     * True from a resume until the pause or destroy of the activity recorded as current.
     */
    private static boolean mCurrentActivityInForeground;

    /**
     * Chosen in attachBaseContext; onCreate checks it for null before calling it.
     */
    private SdkInitializer mApplicationProxy;

    /**
     * Assigned only in onCreate, so before that getContext falls back to the current activity.
     */
    protected static Application application;

    public static boolean currentActivityInForeground() {
        return mCurrentActivityInForeground;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * 获取全局的Context对象
     */
    public static Context getContext() {
        // Prefers the application, then the current activity's application context, and returns
        // null when neither is available.
        if (application != null) {
            return application.getApplicationContext();
        } else {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null)
                return currentActivity.getApplicationContext();
        }

        return null;
    }

    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * 注册当前的activity生命周期的监听器
     */
    private void registerActivityListener(Application application) {
        // Lifecycle callbacks exist only from API 14; below that nothing is tracked and the
        // current activity stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    LogHelper.i(TAG, "onActivityCreated activity=" + activity);
                    // Only activities that pass ActivityChecker have their launch intent handled,
                    // but every created activity becomes current.
                    if (ActivityChecker.isValidActivity(activity)) {
                        ActivityIntentHandler.handleIntent(activity, activity.getIntent());
                    }

                    mCurrentActivity = activity;
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    LogHelper.i(TAG, "onActivityDestroyed activity=" + activity);

                    // Compared with the current activity so that destroying an older activity
                    // after a newer one resumed does not clear the newer one.
                    if (activity.equals(mCurrentActivity)) {
                        mCurrentActivity = null;
                        mCurrentActivityInForeground = false;
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    LogHelper.i(TAG, "onActivityPaused activity=" + activity);
                    ActivityLifecycleTracker.getInstance().onActivityPaused(activity);

                    if (activity.equals(mCurrentActivity))
                        mCurrentActivityInForeground = false;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    LogHelper.i(TAG, "onActivityResumed activity=" + activity);
                    ActivityLifecycleTracker.getInstance().onActivityResumed(activity);

                    // A resume always overrides what was recorded: the resumed activity becomes
                    // current and foreground.
                    mCurrentActivity = activity;
                    mCurrentActivityInForeground = true;
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    LogHelper.i(TAG, "onActivitySaveInstanceState activity=" + activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    LogHelper.i(TAG, "onActivityStarted activity=" + activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    LogHelper.i(TAG, "onActivityStopped activity=" + activity);
                }
            });
        }
    }

    public Context attachBaseContext(final Application app, Context base) {
        // The LANGUAGE string is parsed as an integer and stored as the VIP level; empty or "0"
        // leaves it unchanged. For example, "3" sets level 3, while "en" logs a
        // NumberFormatException and startup continues.
        String language = ResourceUtils.getString(base, "LANGUAGE");
        if (!TextUtils.isEmpty(language) && !"0".equals(language)) {
            try {
                UserInformation.getInstance().setVipLevel(Integer.parseInt(language));
            } catch (NumberFormatException e) {
                LogHelper.e(TAG, "NumberFormatException language=" + language);
                LogHelper.e(TAG, e.toString());
            } catch (Exception e) {
                LogHelper.e(TAG, "setAppLocale exception!!!!");
                LogHelper.e(TAG, e.toString());
            }
        }
        Context context = SdkUtil.applyCurrentLocale(base);
        // The PTCODE lookup reads from the locale-applied context rather than base; the
        // initializer is only created here, and its onCreate runs later from this class's
        // onCreate.
        mApplicationProxy = SdkRegistry.createSdkApplication(ResourceUtils.getString(context, "PTCODE"));

        return context;
    }

    public Resources getResources(Application app, Resources resources) {
        return ResourceUtils.forbidFontChange(app, resources);
    }

    public void onConfigurationChanged(Application app, Configuration newConfig) {
        // The returned resources are dropped, so any effect comes from forbidFontChange acting on
        // the application's own resources; the locale is then applied again.
        getResources(app, app.getResources());
        SdkUtil.applyCurrentLocale(app.getApplicationContext());
    }

    public void onCreate(final Application app) {
        // Static field set through this; from here on getContext uses the application instead of
        // the current activity.
        this.application = app;

        // Registered before the SDK initializer's onCreate runs, so activities created after this
        // point are tracked.
        registerActivityListener(app);
        if (mApplicationProxy != null) {
            mApplicationProxy.onCreate(app.getApplicationContext());
        }

        RouterInitTask routerInitTask = new RouterInitTask("RiverRouterInit", 3, true) {

            @Override
            public void execute() {
                // Within the task, the router executor is set before ComponentManager.init runs.
                RouterExecutor.getInstance().setExecutor(TaskExecutor.getInstance().getExecutor());
                ComponentManager.getInstance().init(app.getApplicationContext());
            }
        };
        routerInitTask.setThreadPriority(10);
        // This is the core.thread TaskExecutor, a different class from the common.utils
        // TaskExecutor used inside the task.
        com.lanrato.riversdk.core.thread.TaskExecutor.getInstance().newTaskQueue().addTask(routerInitTask).start();


        RiverDataMonitor.getInstance().init(app.getApplicationContext());
        // Class names of the SDK's own progress dialog and snack bar go into the monitor's ignore
        // list.
        Set<String> ignoreList = new HashSet<String>();
        ignoreList.add(SDKProgressDialog.class.getName());
        ignoreList.add(SnackBar.class.getName());
        RiverDataMonitor.getInstance().addIgoreUIShowList(ignoreList);
    }

    /**
     * Left empty, although RiverSDKApplication still calls it after super.
     */
    public void onLowMemory(Application app) {
    }

    public void onTerminate(Application app) {
    }

    public void onTrimMemory(Application app, int level) {
    }
}
