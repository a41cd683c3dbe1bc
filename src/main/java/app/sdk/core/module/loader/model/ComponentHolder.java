/*
 * Holds one route's component: it creates the instance from the class name on first load, and
 * initialises it once when a context is first supplied. A failed creation or init leaves the
 * component null, and it stays null until release resets the flags.
 */
package app.sdk.core.module.loader.model;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.handler.ComponentHandler;

// 一个路由对应的组件，首次使用时按类名创建
public class ComponentHolder {
    private static final String TAG = "ComponentHolder";

    private final String path;
    private final String className;
    private Object component;
    private boolean loaded;
    private boolean initialized;

    public ComponentHolder(String path, String className) {
        this.path = path;
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Example: load(null) only creates the instance; a later load(ctx) skips creation and calls
     * init once; any further load returns the stored component without doing either step again.
     */
    public synchronized Object load(Context context) {
        if (!loaded || (!initialized && context != null)) {
            try {
                if (!loaded) {
                    // Set before creating, so a failed creation is not retried on every call; only
                    // release clears it.
                    loaded = true;
                    component = Class.forName(className).newInstance();
                }
                if (context != null) {
                    initialized = true;
                    if (component instanceof ComponentHandler) {
                        ((ComponentHandler) component).init(context);
                    }
                }
            } catch (Throwable e) {
                LogHelper.e(TAG, "load " + path + " -> " + className + " failed: " + e);
                component = null;
            }
        }
        return component;
    }

    public Object getComponent() {
        // Passes no context, so this never triggers initialisation.
        return load(null);
    }

    public synchronized void release() {
        component = null;
        loaded = false;
        initialized = false;
    }
}
