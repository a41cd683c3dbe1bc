/*
 * Wraps a ResultCallback2<JSONObject> for a login or registration request so that errors are
 * reported to RiverDataMonitor before they are forwarded; successes pass straight through. The
 * reporting depends on a one-way flag. Until setRegisterMode is called, an error is tracked as two
 * login failures for the user type, the second tagged "request_login_api". After that call it is
 * tracked as a single registration failure. Both use code 10001.
 */
package com.lanrato.riversdk.core.authcallback;

import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import org.json.JSONObject;

public class JsonLoginCallback implements ResultCallback2<JSONObject> {
    private ResultCallback2<JSONObject> delegate;
    private UserType userType;
    private boolean registering;

    public JsonLoginCallback(UserType type, ResultCallback2<JSONObject> callback) {
        this.userType = type;
        this.delegate = callback;
    }

    @Override
    public void callbackSuccess(JSONObject object) {
        if (delegate != null) {
            delegate.callbackSuccess(object);
        }
    }

    @Override
    public void callbackError(String msg) {
        // 上报登录/注册失败
        if (registering) {
            RiverDataMonitor.getInstance().trackRegisterFailed(10001,msg);
        } else {
            RiverDataMonitor.getInstance().trackLoginFailed(userType, 10001, msg);
            RiverDataMonitor.getInstance().trackLoginFailed(userType,"request_login_api", 10001, msg);
        }

        if (delegate != null) {
            delegate.callbackError(msg);
        }
    }

    /**
     * Must be called before the request can fail. Nothing in this class clears the flag.
     */
    public void setRegisterMode() {
        this.registering = true;
    }
}
