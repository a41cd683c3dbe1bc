/*
 * Login flow tracker registered under the name login, whose id is the MD5 of the cached OAID
 * followed by the current time in milliseconds.
 */
package com.lanrato.riversdk.core.monitor.flow;

import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.lanrato.riversdk.core.model.SDKInformation;

public class LoginFlowTrack extends FlowTrackBase<Void> {

    @Override
    protected void generateFlowId(Void param) {
        flowId = Md5Util.md5(SDKInformation.getInstance().getCachedOaid() + System.currentTimeMillis());
    }

    @Override
    public String getFlowName() {
        return "login";
    }
}
