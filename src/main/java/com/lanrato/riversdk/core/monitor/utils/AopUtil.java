/*
 * Gathers click-tracking fields into a map the caller supplies: screen name from the owning
 * Activity, container class, view class, resource id name and visible text. getActivityFromContext
 * finds the Activity by unwrapping ContextWrapper layers.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

/**
 * 点击埋点：收集页面、容器、控件类型/id/文字
 */
public class AopUtil {

    public static Activity getActivityFromContext(Context context, View view) {
        Context ctx = context;
        // Unwraps nested wrappers such as ContextThemeWrapper until it reaches an Activity or a
        // base that is not a wrapper.
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        // Falls back once to the view's own Context. Passing null for the view stops any further
        // fallback.
        if (view != null && view.getContext() != context) {
            return getActivityFromContext(view.getContext(), null);
        }
        return null;
    }

    /**
     * @return 收集成功
     */
    public static boolean injectClickInfo(Object object, View view, Map<String, Object> out, boolean isPressed) {
        if (view == null || out == null) {
            return false;
        }
        Activity activity = getActivityFromContext(view.getContext(), view);
        if (activity != null) {
            out.put("screen_name", activity.getClass().getSimpleName());
        }
        if (object != null && !(object instanceof Activity)) {
            out.put("view_container", object.getClass().getSimpleName());
        }
        out.put("view_type", view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.put("view_id", view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                // If the id has no resource entry, the numeric id is stored as text instead.
                out.put("view_id", String.valueOf(view.getId()));
            }
        }
        // Text views give their text and other views their content description; empty or null
        // values are left out.
        CharSequence content = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (!TextUtils.isEmpty(content)) {
            out.put("view_content", content.toString());
        }
        return true;
    }
}
