/*
 * Records the latest lifecycle state of one host Activity and the Context passed with it, behind a
 * single lock. Each public callback maps to one state constant and goes through dispatch, which
 * logs the old and new state.
 */
package com.lanrato.riversdk.core.lifecycle;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 游戏主 Activity 的生命周期（经 RiverSDKApi 转来），记录当前状态
 */
public class LifecycleDispatcher {
    private static final String TAG = "LifecycleDispatcher";

    /**
     * States run 1 to 6 in lifecycle order, and state reads 0 until the first callback arrives.
     */
    public static final int CREATED = 1;
    public static final int STARTED = 2;
    public static final int RESUMED = 3;
    public static final int PAUSED = 4;
    public static final int STOPPED = 5;
    public static final int DESTROYED = 6;

    private static final LifecycleDispatcher instance = new LifecycleDispatcher();

    private int state;
    private Context context;

    public static LifecycleDispatcher getInstance() {
        return instance;
    }

    private synchronized void dispatch(Context ctx, int newState) {
        LogHelper.d(TAG, "state " + state + " -> " + newState + " " + ctx);
        state = newState;
        // Dropped on DESTROYED so this singleton does not hold a destroyed Activity; e.g. onPause
        // then onDestroy leaves state 6 and context null.
        context = newState == DESTROYED ? null : ctx;
    }

    public void onCreate(Context context) {
        dispatch(context, CREATED);
    }

    public void onStart(Activity activity) {
        dispatch(activity, STARTED);
    }

    public void onResume(Context context) {
        dispatch(context, RESUMED);
    }

    public void onPause(Activity activity) {
        dispatch(activity, PAUSED);
    }

    public void onStop(Activity activity) {
        dispatch(activity, STOPPED);
    }

    public void onDestroy(Activity activity) {
        dispatch(activity, DESTROYED);
    }
}
