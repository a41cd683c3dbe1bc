/*
 * Keeps one process-wide record, guarded by a lock, of the currently resumed Activity and a count
 * of resumes not yet matched by a pause.
 */
package com.lanrato.riversdk.core.lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录前台 Activity（由 Application 的 ActivityLifecycleCallbacks 调用）
 */
public class ActivityLifecycleTracker {
    private static final ActivityLifecycleTracker instance = new ActivityLifecycleTracker();

    /**
     * Weak, so the tracked Activity can still be garbage-collected.
     */
    private WeakReference<Activity> resumed = new WeakReference<>(null);
    private int resumedCount;

    public static ActivityLifecycleTracker getInstance() {
        return instance;
    }

    public synchronized void onActivityResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
        resumedCount++;
    }

    public synchronized void onActivityPaused(Activity activity) {
        // Clears only if the paused Activity is the one last resumed.
        if (resumed.get() == activity) {
            resumed = new WeakReference<>(null);
        }
        // Stays at zero when pauses outnumber resumes.
        if (resumedCount > 0) {
            resumedCount--;
        }
    }
}
