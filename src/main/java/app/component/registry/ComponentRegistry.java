/*
 * Maps each platform to a component path and caches the handler loaded from that path, with
 * separate static tables for purchase, social and auth components. handlersFor, pathsFor and
 * infoFor pick the tables for a ComponentType. A ComponentChecker binds to those tables when it is
 * built. Its checked method first requires a configured entry for the platform, then loads the
 * handler through loadHandler. Handlers that load are kept in the static maps, so later checks for
 * the same platform and type reuse them without asking ComponentManager again.
 */
package app.component.registry;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;

import java.util.HashMap;
import java.util.Map;

import app.sdk.core.module.ComponentManager;
import app.sdk.core.module.loader.model.ComponentHolder;

public class ComponentRegistry {

    private static final String TAG = "River" + "ComponentHandler";

    /**
     * Path tables are filled by the static blocks below. A platform with no entry, such as KAKAO
     * for auth, can never load a handler of that type.
     */
    protected static final Map<PlatformInfo.Platform, String> socialPaths = new HashMap<>();
    protected static final Map<PlatformInfo.Platform, String> authPaths = new HashMap<>();

    /**
     * Handler caches start empty and are filled lazily by loadHandler. Only non-null handlers are
     * stored.
     */
    protected static final Map<PlatformInfo.Platform, ComponentHandler> socialHandlers = new HashMap<>();
    protected static final Map<PlatformInfo.Platform, ComponentHandler> authHandlers = new HashMap<>();

    static {
        socialPaths.put(PlatformInfo.Platform.NAVER, "/naver/social");
        authPaths.put(PlatformInfo.Platform.NAVER, "/naver/auth");

        socialPaths.put(PlatformInfo.Platform.KAKAO, "/kakao/social");

        socialPaths.put(PlatformInfo.Platform.LINE, "/line/social");
        authPaths.put(PlatformInfo.Platform.LINE, "/line/auth");

        socialPaths.put(PlatformInfo.Platform.FACEBOOK, "/facebook/social");
        authPaths.put(PlatformInfo.Platform.FACEBOOK, "/facebook/auth");

        socialPaths.put(PlatformInfo.Platform.TWITTER, "/twitter/social");
        authPaths.put(PlatformInfo.Platform.TWITTER, "/twitter/auth");
    }

    /**
     * The second static block also adds the HUAWEI and GOOGLEPLAY auth paths. Static blocks run in
     * textual order during class initialization, so authPaths is complete before any method can
     * read it.
     */
    protected static final Map<PlatformInfo.Platform, String> purchasePaths = new HashMap<>();
    protected static final Map<PlatformInfo.Platform, ComponentHandler> purchaseHandlers = new HashMap<>();

    static {
        purchasePaths.put(PlatformInfo.Platform.ONESTORE, "/onestore/purchase");
        purchasePaths.put(PlatformInfo.Platform.GOOGLEPLAY, "/googleplay/purchasev9");
        purchasePaths.put(PlatformInfo.Platform.HUAWEI, "/huawei/purchase");
        authPaths.put(PlatformInfo.Platform.HUAWEI, "/huawei/auth");
        authPaths.put(PlatformInfo.Platform.GOOGLEPLAY, "/googleplay/auth");
    }

    /**
     * Returns null for any type other than PURCHASE, SOCIAL or AUTH.
     */
    protected static Map<PlatformInfo.Platform, ComponentHandler> handlersFor(ComponentType type) {
        switch (type) {
            case PURCHASE:
                return purchaseHandlers;
            case SOCIAL:
                return socialHandlers;
            case AUTH:
                return authHandlers;
            default:
                return null;
        }
    }

    protected static Map<PlatformInfo.Platform, String> pathsFor(ComponentType type) {
        switch (type) {
            case PURCHASE:
                return purchasePaths;
            case SOCIAL:
                return socialPaths;
            case AUTH:
                return authPaths;
            default:
                return null;
        }
    }

    /**
     * PURCHASE components are checked against API-key configs. Every other type, including SOCIAL
     * and AUTH, is checked against app-id configs.
     */
    protected static Map<PlatformInfo.Platform, PlatformInfo.PlatformConfig> infoFor(ComponentType type) {
        switch (type) {
            case PURCHASE:
                return PlatformInfo.apiKeyConfigs;
            default:
                return PlatformInfo.appIdConfigs;
        }
    }

    protected ComponentChecker checker;

    /**
     * Creates the checker on the first call, using that call's type. Later calls return the same
     * instance, so their type argument is not used.
     */
    protected ComponentChecker getChecker(ComponentType type) {
        if (null == checker) {
            checker = new ComponentChecker(type);
        }
        return checker;
    }

    // Returns the cached handler, or loads it from its component path and caches it.
    protected static ComponentHandler loadHandler(PlatformInfo.Platform platform,
                                                  Map<PlatformInfo.Platform, ComponentHandler> handlers,
                                                  Map<PlatformInfo.Platform, String> paths) {

        ComponentHandler handler;
        // A hit here always returns a loaded handler, because only non-null handlers are ever put
        // into the map.
        if (handlers.containsKey(platform)) {
            handler = handlers.get(platform);
        } else {
            String path = paths.get(platform);
            // Nothing is cached on any of the null returns, so the next call for this platform
            // repeats the lookup.
            if (StringUtils.isEmpty(path)) {
                return null;
            }
            ComponentHolder holder = ComponentManager.getInstance().getHolder(path);
            if (null == holder) {
                return null;
            }
            Object component = holder.getComponent();
            if (null == component) {
                return null;
            }
            // Throws ClassCastException if the holder's component is not a ComponentHandler.
            handler = (ComponentHandler) component;
            // The write goes into the static map passed in, so every checker of the same type sees
            // it.
            handlers.put(platform, handler);
        }
        return handler;
    }

    /**
     * Validates that a platform is both configured and has a loadable handler for one component
     * type.
     */
    public static class ComponentChecker {

        private Map<PlatformInfo.Platform, String> paths;
        private Map<PlatformInfo.Platform, ComponentHandler> handlers;
        private Map<PlatformInfo.Platform, PlatformInfo.PlatformConfig> infos;

        public ComponentChecker(ComponentType type) {
            this.paths = ComponentRegistry.pathsFor(type);
            this.handlers = ComponentRegistry.handlersFor(type);
            this.infos = ComponentRegistry.infoFor(type);
        }

        /**
         * Checks run in a fixed order: a null platform fails, then a missing or unconfigured
         * config fails with a log, then the handler load decides. For example, LINE checked for
         * SOCIAL with a configured app id loads "/line/social". For KAKAO checked for AUTH, the
         * config check can pass, but with no auth path the handler check fails.
         */
        public synchronized boolean checked(PlatformInfo.Platform platform) {

            if (null == platform) {
                return false;
            }

            if (null == infos.get(platform) || !infos.get(platform).isConfigured()) {
                LogHelper.e(TAG, "请配置 " + platform + " 参数!!");
                return false;
            }

            if (!checkedJar(platform)) {
                return false;
            }

            return true;
        }

        public boolean checkedJar(PlatformInfo.Platform platform) {

            ComponentHandler handler;
            if (this.handlers.containsKey(platform)) {
                handler = this.handlers.get(platform);
            } else {
                handler = ComponentRegistry.loadHandler(platform, this.handlers, this.paths);
            }

            // A null handler means there was no path, no holder or no component.
            if (null == handler) {
                LogHelper.e(TAG, "未找到 " + platform + " 的JAR包！");
                return false;
            }

            return true;
        }

    }

}
