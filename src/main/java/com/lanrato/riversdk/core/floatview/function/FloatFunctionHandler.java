/*
 * Contract for handling floating-window function items. An implementation decides for each
 * FunctionInfo whether the item is shown. It acts on a selected item, or on a selected menu entry
 * inside it, returning a boolean each time. It can also show a titled one-button message dialog,
 * and it keeps a deprecated asynchronous loader that reports through ResultCallback3.
 */
package com.lanrato.riversdk.core.floatview.function;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

/**
 * 悬浮窗功能项处理处理者
 *
 */
public interface FloatFunctionHandler {
    /**
     * 是否显示该功能
     * @param functionInfo 功能项信息
     * @return 返回 true 表示显示该功能，返回 false 表示不显示该功能
     */
    boolean canShowFunction(final FunctionInfo functionInfo);

    /**
     * 加载悬浮窗功能
     * @param callback 回调
     */
    @Deprecated
    void loadFunctions(final Context context, final ResultCallback3<FunctionInfo> callback);

    boolean handleFunction(final Activity activity, final FunctionInfo functionInfo);
    boolean handleMenuFunction(final Activity activity, final FunctionInfo functionInfo,
            final MenuFunctionInfo menuFunctionInfo);

    void showDialog(final Activity activity, final String title, final String msg, final String btnOk);
}
