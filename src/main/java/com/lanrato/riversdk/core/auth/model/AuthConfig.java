/*
 * Holds the platform and callback of one authorization. Subclasses set the protected fields;
 * outside code can only read them.
 */
package com.lanrato.riversdk.core.auth.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;

// 一次授权的平台与回调
public class AuthConfig {

    protected PlatformInfo.Platform platform;
    /**
     * Raw type, so any AuthCallback can be stored here, although the manager's setCallback accepts
     * only AuthCallback<Bundle>.
     */
    protected AuthCallback callback;

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public AuthCallback getCallback() {
        return callback;
    }
}
