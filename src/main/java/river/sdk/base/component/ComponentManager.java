/*
 * Adds no members; the private constructor means it is created only from inside itself.
 */
package river.sdk.base.component;

// 与 app.sdk.core.module.ComponentManager 为同一组件路由（getInstance() 返回同一实例）
public class ComponentManager extends app.sdk.core.module.ComponentManager {
    private ComponentManager() {
    }
}
