package com.lanrato.riversdk.core.debug;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.view.DebugTipDialog;

/**
 * DebugTipSwitch是一个调试工具类，用于控制调试提示的显示。
 * 它使用一个静态布尔变量 {@code enabled} 来控制功能的启用或禁用，并提供静态方法来设置、查询和触发调试提示。
 */
public class DebugTipSwitch {

    // 静态标志变量，控制调试提示是否启用
    private static volatile boolean enabled = false;

    /**
     * 设置调试提示功能的启用状态
     *
     * @param enable 如果为 true，则启用调试提示功能；否则禁用
     */
    public static void setEnabled(boolean enable) {
        // The field is volatile, so a value set on one thread is seen by the next isEnabled or
        // showTip call on any other thread.
        enabled = enable;
    }

    /**
     * 查询调试提示功能的当前启用状态
     *
     * @return 如果调试提示功能启用则为 true，否则为 false
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 在调试模式下，延迟 400ms 展示调试提示对话框
     *
     * @param activity 当前的 Activity，用于展示对话框
     *                 如果调试模式已启用，则会延迟 400ms 展示调试提示对话框
     */
    public static void showTip(final Activity activity) {
        // The flag is checked only here. Disabling during the 400 ms delay does not stop a tip
        // that is already scheduled.
        if (!enabled) {
            return;
        }
        // 延迟 400ms 执行展示调试提示对话框的操作
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                new DebugTipDialog(activity).show();  // 展示调试提示对话框
            }
        }, 400);
    }
}
