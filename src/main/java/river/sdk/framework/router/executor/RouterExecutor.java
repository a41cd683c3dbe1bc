/*
 * Singleton holding one replaceable Executor; setExecutor is synchronized, so replacements happen
 * one at a time.
 */
package river.sdk.framework.router.executor;

import java.util.concurrent.Executor;

// 路由组件加载使用的线程池
public class RouterExecutor {
    private static final RouterExecutor instance = new RouterExecutor();
    private Executor executor;

    public static RouterExecutor getInstance() {
        return instance;
    }

    public synchronized void setExecutor(Executor executor) {
        this.executor = executor;
    }
}
