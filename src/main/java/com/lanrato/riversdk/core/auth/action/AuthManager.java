/*
 * Subclass of the manager-package AuthManager that only re-types setPlatform and setCallback.
 * Chained calls started on this class therefore keep returning this class.
 */
package com.lanrato.riversdk.core.auth.action;

import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;

// 与 core.auth.manager.AuthManager 相同的授权操作
public class AuthManager extends com.lanrato.riversdk.core.auth.manager.AuthManager {

    @Override
    public AuthManager setPlatform(PlatformInfo.Platform platform) {
        super.setPlatform(platform);
        return this;
    }

    @Override
    public AuthManager setCallback(AuthCallback<Bundle> callback) {
        super.setCallback(callback);
        return this;
    }
}
