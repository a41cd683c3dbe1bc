/*
 * Reads display metrics and configuration from a context's resources, and changes a window's
 * cutout mode and system-bar flags. Nothing is cached, so each call sees the current resources:
 * width and height swap when the orientation changes, while getScreenResolution always puts the
 * short side first.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen size, density and system-bar helpers.
 */
public class DisPlayUtil {

    /** dp value in pixels */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }

    public static boolean isScreenPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getDeviceWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /** device resolution "width*height", the short side first whatever the orientation */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Sorting the sides makes a landscape 2340x1080 reading and a portrait 1080x2340 reading
        // both give "1080*2340".
        int w = Math.min(dm.widthPixels, dm.heightPixels);
        int h = Math.max(dm.widthPixels, dm.heightPixels);
        return w + "*" + h;
    }

    /** lets the window draw into the display cutout on the short edges (Android P+) */
    public static void adaptDisplayCutoutMode(Window window) {
        // layoutInDisplayCutoutMode exists only from API 28, so older devices and null windows are
        // left unchanged.
        if (window == null || Build.VERSION.SDK_INT < 28) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
    }

    /** immersive sticky full screen: navigation and status bars hidden */
    @SuppressWarnings("deprecation")
    public static void hideNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again; the LAYOUT
        // flags lay content out as if the bars were absent, so it does not jump when they appear.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void hideNavigationBar(Activity activity) {
        if (activity != null) {
            hideNavigationBar(activity.getWindow());
        }
    }
}
