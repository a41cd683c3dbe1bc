/*
 * Static helpers that adapt activity windows to display cutouts and hide the navigation bar, each
 * gated by a boolean from the SDK user info bundle that defaults to true when unset. DisPlayUtil
 * does the window-level work. applyCutoutPadding adds layout handling: it paints the content frame
 * and pads a given view by the cutout's safe insets each time the decor view receives insets.
 * applyCutoutPaddingDefault does the same with a white background.
 */
package com.lanrato.riversdk.core.helper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.core.model.SDKInformation;

public class CutoutUtil {

    /**
     * 启用刘海屏适配(如果没有配置就默认启用)
     */
    public static void adaptCutout(Window window) {
        if (SDKInformation.getInstance().getUserInfoBundle().getBoolData("RiverSDK.AdaptCutout", true)) {
            DisPlayUtil.adaptDisplayCutoutMode(window);
        }
    }


    /**
     * 隐藏虚拟按键(如果没有配置就默认隐藏)
     */
    public static void hideNavigationBar(Window window) {
        if (SDKInformation.getInstance().getUserInfoBundle().getBoolData("RiverSDK.HideNavigationBar", true)) {
            DisPlayUtil.hideNavigationBar(window);
        }
    }

    /**
     * 适配刘海屏布局(如果没有配置就默认启用)
     */
    public static void applyCutoutPadding(final Activity activity, final View contentView, final int rootColor) {
        boolean needApplyCutout = SDKInformation.getInstance().getUserInfoBundle().getBoolData("RiverSDK.AdaptCutout", true);
        if (needApplyCutout) {
            // Cutout insets exist only from API 28. Older devices return here before the window,
            // the background or the listener is touched, so rootColor is not applied either.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return;
            }
            final Window window = activity.getWindow();
            DisPlayUtil.adaptDisplayCutoutMode(window);
            FrameLayout frameLayout =(FrameLayout)activity.findViewById(android.R.id.content);
            frameLayout.setBackgroundColor(rootColor);
            // The decor view holds a single insets listener, so this replaces any listener set
            // earlier. It runs on each insets dispatch, so the padding follows later changes in
            // the cutout's safe area.
            window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    if(insets!=null) {
                        DisplayCutout displayCutout = insets.getDisplayCutout();
                        // With no cutout the padding stays as it was. With a top safe inset of 80
                        // px, the view gets top padding 80 and the other sides get their own safe
                        // insets.
                        if(displayCutout != null) {
                            contentView.setPadding(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(),
                                    displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom());
                        }
                    }
                    return insets.consumeSystemWindowInsets();
                }
            });
        }
    }

    /**
     * 适配刘海屏布局，默认白色背景
     */
    public static void applyCutoutPaddingDefault(final Activity activity, final View contentView) {
        applyCutoutPadding(activity, contentView, Color.WHITE);
    }
}
