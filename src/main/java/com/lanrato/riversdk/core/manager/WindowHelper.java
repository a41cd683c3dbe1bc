/*
 * Manages floating overlay windows through the system WindowManager. It checks and requests the
 * overlay permission, builds LayoutParams suited to the running API level, and adds, updates and
 * removes views. The constructor looks up the WindowManager once from the application context, and
 * every later window call uses that cached instance. updateView and removeView act on views
 * already attached with addView. When an update throws, updateView adds the view instead.
 */
package com.lanrato.riversdk.core.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.NoticeCallback;
import com.lanrato.riversdk.core.floatview.view.ApplyPermissionDialog;

import overlay.permission.rom.compat.utils.checker.FloatPermissionHelper;

@Deprecated
public class WindowHelper {
    public static final String TAG = "b";
    
    
    private WindowManager windowManager;

    public WindowHelper(Context context) {
        getWindowManager(context.getApplicationContext());
    }

    /**
     * The null check means the system service is looked up only once. The application context is
     * used so that no Activity is kept alive by the cached manager.
     */
    private WindowManager getWindowManager(Context context) {
        if(windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * Top-left gravity makes lp.x and lp.y offsets from the screen's top-left corner.
     */
    public WindowManager.LayoutParams createDefaultLayoutParams(int width, int height) {
        return createLayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
    }
    
    /**
     * From API 25 upward the check is delegated to FloatPermissionHelper. Below that it returns
     * true without checking. Any exception during the check counts as not granted.
     */
    public boolean hasOverlayPermission(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
           try{
               return FloatPermissionHelper.checkPermission(context, context.getPackageName());
           } catch(Exception e) {
               e.printStackTrace();
               LogHelper.e(TAG, "hasPermission error:" + e);
               return false;
           }
        }else{
        	return true;
        }
    }

    public WindowManager.LayoutParams createLayoutParams(int width, int height, int gravity) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The window type is chosen by API level. 26 and above uses TYPE_APPLICATION_OVERLAY,
        // which Android requires for app overlays from O. Exactly 25 uses TYPE_PHONE, 18 to 24 use
        // TYPE_TOAST, and below 18 uses TYPE_PHONE. For example, API 23 gets TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            	lp.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                lp.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        lp.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE leaves key input with the window underneath. LAYOUT_IN_SCREEN and
        // LAYOUT_NO_LIMITS let x and y place the window partly off screen.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        lp.alpha = 1.0f;
        lp.gravity = gravity;
        lp.width = width;
        lp.height = height;
        lp.x = 0;
        lp.y = 0;
        lp.setTitle(String.valueOf(android.R.attr.type));
        return lp;
    }
    
    /**
     * Uses the cached windowManager directly. If updateViewLayout throws, the view is added with
     * the same lp and updated again. An exception from that second attempt reaches the caller.
     */
    public void updateView(View view, WindowManager.LayoutParams lp) {
        if(view != null && lp != null) {
            try{
                windowManager.updateViewLayout(view, lp);
            } catch(Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "updateLayout error : " + e.getMessage());
                windowManager.addView(view, lp);
                windowManager.updateViewLayout(view, lp);
            }
        }
    }
    
    /**
     * Failures such as a missing overlay permission or an already attached view are logged and
     * swallowed, so the caller gets no failure signal.
     */
    public void addView(View view, WindowManager.LayoutParams lp) {
        if(view != null && lp != null) {
            try{
                if(windowManager != null) {
                    windowManager.addView(view, lp);
                }
            } catch(Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "addView error : " + e.getMessage());
            }
        }
    }
    
    /**
     * An Activity is required because the dialog is shown over that activity's window. The
     * callback receives the button clicks.
     */
    public void showPermissionDialog(Activity activity, String content, String cancelName, String confirmName, NoticeCallback callback) 
    {
        new ApplyPermissionDialog.ApplyPermissionDialogBuilder().setCancelText(cancelName).setComfirmText(confirmName).setContent(content).setOnBtnClickListener(callback).build(activity).show();
    }
    
    public void requestOverlayPermission(Context context) 
    {
        try{
             FloatPermissionHelper.applyPermission(context, context.getPackageName());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * removeViewImmediate detaches synchronously, so the view is gone when this returns. A null
     * view is ignored.
     */
    public void removeView(View view) {
        if(view == null) {
            return;
        }
        if(windowManager != null) {
            windowManager.removeViewImmediate(view);
        }
    }
}
