/*
 * Wraps another AuthCallback so that every unsuccessful third-party authorization outcome is
 * reported to RiverDataMonitor before it is passed on, while a success goes straight through with
 * no tracking. Each of cancel, error and failure is reported twice: once with the user type, a
 * fixed code and the message, and once more tagged with the "third_auth" stage. The wrapped
 * callback then receives the original arguments, if it is not null.
 */
package com.lanrato.riversdk.core.authcallback;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Map;

public class BundleAuthCallback implements AuthCallback<Bundle> {

    private UserType userType;
    /**
     * Raw-typed and may be null. With null, the tracking still happens and the outcome goes
     * nowhere. requestAuthByType relies on this for several platforms.
     */
    private AuthCallback delegate;

    public BundleAuthCallback(UserType userType, AuthCallback authCallback) {
        this.userType = userType;
        this.delegate = authCallback;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        if (delegate != null) {
            delegate.onSuccess(bundle);
        }
    }

    @Override
    public void onCancel() {
        String msg = ResourceUtils.getString(RiverSDKApplicationProxy.getContext(), "r1_user_cancel");
        // Cancel is tracked with code -1 and the localized r1_user_cancel text from the
        // application context.
        RiverDataMonitor.getInstance().trackLoginFailed(userType, -1, msg);
        RiverDataMonitor.getInstance().trackLoginFailed(userType, "third_auth", -1, msg);
        if (delegate != null) {
            delegate.onCancel();
        }
    }

    @Override
    public void onError(int errorCode, String msg, Map<String, String> customData) {
        // The tracked code is always 10001, whatever errorCode arrives. The delegate still gets
        // the original errorCode and customData.
        RiverDataMonitor.getInstance().trackLoginFailed(userType, 10001, msg);
        RiverDataMonitor.getInstance().trackLoginFailed(userType, "third_auth", 10001, msg);
        if (delegate != null) {
            delegate.onError(errorCode, msg, customData);
        }
    }

    @Override
    public void onFailure(int errorCode, String failureMsg) {
        // 上报平台取token失败
        RiverDataMonitor.getInstance().trackLoginFailed(userType, -2, failureMsg);
        // Failures are tracked as -2 with the failure message. The delegate receives the caller's
        // errorCode unchanged.
        RiverDataMonitor.getInstance().trackLoginFailed(userType, "third_auth", -2, failureMsg);
        if (delegate != null) {
            delegate.onFailure(errorCode, failureMsg);
        }
    }
}
