/*
 * Uses activity lifecycle callbacks to tell an AppStatusListener when the app comes to the
 * foreground and when it goes to the background. foregroundActivityCount counts activities that
 * have started and not yet stopped; when a stop brings it to zero, the app is in the background. A
 * start that finds the app not in the foreground arms willSwitchToForeground. The next resume with
 * the screen interactive then fires onForeground, passing true only the first time. Stops and
 * starts caused by a configuration change are left out of the count.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.lanrato.riversdk.common.log.LogHelper;

public class RiverDataLifeCallback implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "RiverDataLifeCallback";

    private int foregroundActivityCount = 0;
    private boolean isChangingConfigActivity = false;
    private boolean willSwitchToForeground = false;
    private boolean isForegroundNow = false;
    private boolean isLaunch = true;


    private AppStatusListener mAppStatusListener;


    public RiverDataLifeCallback(AppStatusListener appStatusListener) {
        this.mAppStatusListener = appStatusListener;

        LogHelper.i(TAG, "RiverDataLifeCallback init thread id=" + Thread.currentThread());
    }

    private String getActivityName(Activity activity) {
        return activity.getClass().getCanonicalName();
    }

    /**
     * Uses PowerManager.isInteractive on API 20 and later, and isScreenOn before that.
     */
    private boolean isInteractive(Context context) {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? pm.isInteractive() : pm.isScreenOn();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        LogHelper.d(TAG, "onActivityCreated" + getActivityName(activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogHelper.d(TAG, "onActivityDestroyed " + getActivityName(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogHelper.d(TAG, "onActivityPaused " + getActivityName(activity));

    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogHelper.d(TAG, "onActivityResumed " + getActivityName(activity));
        // If the screen is not interactive at resume, the flag stays set, and a later resume with
        // the screen on fires onForeground instead.
        if (willSwitchToForeground && this.isInteractive(activity)) {
            this.isForegroundNow = true;
            LogHelper.d(TAG, "switch to foreground");
            mAppStatusListener.onForeground(isLaunch);
            isLaunch = false;
        }

        if (this.isForegroundNow) {
            this.willSwitchToForeground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        LogHelper.d(TAG, "onActivitySaveInstanceState " + getActivityName(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogHelper.d(TAG, "onActivityStarted " + getActivityName(activity));
        // Example: with activity A in the foreground (count 1), starting B gives count 2 and does
        // not arm the switch, because isForegroundNow is true. Stopping A and then B brings the
        // count to 0 and calls onBackground.
        if (this.foregroundActivityCount == 0 || !this.isForegroundNow) {
            this.willSwitchToForeground = true;
        }

        // A start after a configuration-change stop only clears the flag, so a rotation while in
        // the foreground leaves the count unchanged and makes neither listener call.
        if (this.isChangingConfigActivity) {
            this.isChangingConfigActivity = false;
        } else {
            ++this.foregroundActivityCount;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogHelper.d(TAG, "onActivityStopped " + getActivityName(activity));
        // The count is not lowered here, because the start of the recreated activity will not
        // raise it.
        if (activity.isChangingConfigurations()) {
            this.isChangingConfigActivity = true;
        } else {
            --this.foregroundActivityCount;
            if (this.foregroundActivityCount == 0) {
                this.isForegroundNow = false;
                mAppStatusListener.onBackground();
            }
        }
    }


    public interface AppStatusListener {

        void onForeground(boolean isLaunch);

        void onBackground();

    }

}
