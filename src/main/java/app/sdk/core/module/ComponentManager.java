/*
 * Keeps a table from route path to a component holder and hands out components on request,
 * creating each lazily through its holder. getInstance gives the single shared table, which the
 * constructor fills with the built-in routes. init stores the application context that every later
 * getHolder or getComponent passes to the holder. A component fetched before init is created but
 * not initialised, and is initialised on the first fetch after init. All table access is
 * synchronized on this object.
 */
package app.sdk.core.module;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import app.sdk.core.module.loader.model.ComponentHolder;

/**
 * 组件路由表：路径 -> 组件。@RiverRoute 在编译期没有处理器，这里按各处理者注解的路径登记。
 */
public class ComponentManager {
    private static final String TAG = "ComponentManager";

    /**
     * Volatile so the double-checked test in getInstance never sees a half-built table.
     */
    private static volatile ComponentManager instance;

    /**
     * Insertion-ordered, so getComponent searches routes in the order they were registered.
     */
    private final Map<String, ComponentHolder> holders = new LinkedHashMap<>();
    private Context context;

    /**
     * The built-in routes are only recorded here as class names; no class is loaded until a
     * component is asked for.
     */
    protected ComponentManager() {
        register("/facebook/auth", "com.lanrato.riversdk.functions.facebook.handler.FacebookAuthHandler");
        register("/facebook/social", "com.lanrato.riversdk.functions.facebook.handler.FacebookSocialHandler");
        register("/googleplay/auth", "com.lanrato.riversdk.functions.googleplay.handler.GooglePlayAuthHandler");
        register("/googleplay/purchasev9", "com.lanrato.riversdk.functions.googleplay.handler.GooglePlayPurchaseHandlerV9");
        register("/analyze/purchase", "com.lanrato.riversdk.core.purchase.dao.PurchaseAnalyzeHandlerImpl");
    }

    public static ComponentManager getInstance() {
        if (instance == null) {
            synchronized (ComponentManager.class) {
                if (instance == null) {
                    instance = new ComponentManager();
                }
            }
        }
        return instance;
    }

    /**
     * A path registered twice keeps only the last class name, and it keeps the position of its
     * first registration.
     */
    public synchronized void register(String path, String className) {
        holders.put(path, new ComponentHolder(path, className));
    }

    public synchronized void init(Context context) {
        // Only the application context is kept, so holding it for the life of the singleton does
        // not hold an Activity.
        this.context = context == null ? null : context.getApplicationContext();
        LogHelper.i(TAG, "init routes=" + holders.keySet());
    }

    /**
     * Returns null for an unknown path; otherwise the holder's component is created, and
     * initialised if a context is set, before it is returned.
     */
    public synchronized ComponentHolder getHolder(String path) {
        ComponentHolder holder = holders.get(path);
        if (holder != null) {
            holder.load(context);
        }
        return holder;
    }

    // 按类型查找第一个实现该类型的组件
    @SuppressWarnings("unchecked")
    public synchronized <T> T getComponent(Class<T> type) {
        // Each class is loaded to test its type, but only the first match is instantiated; a class
        // that cannot be loaded is skipped and the search goes on.
        for (ComponentHolder holder : holders.values()) {
            try {
                Class<?> cls = Class.forName(holder.getClassName());
                if (type.isAssignableFrom(cls)) {
                    return (T) holder.load(context);
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    public synchronized void release() {
        for (ComponentHolder holder : holders.values()) {
            holder.release();
        }
    }
}
