/*
 * Callback contract for page objects driven by their host Activity: one method per lifecycle step,
 * plus onRestart and onActivityResult. Each method receives the Activity, so implementations need
 * not store it.
 */
package com.lanrato.riversdk.core.navigation;

import android.app.Activity;
import android.content.Intent;

// 页面（View / Presenter）跟随宿主 Activity 的生命周期
public interface ActivityLifecycle {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
